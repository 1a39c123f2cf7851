/*
 * Compares dotted version strings numerically, one segment at a time.
 */
package com.dortabex.center.fwTouch.util;

public class VersionComparator {
    /**
     * 比较两个版本号
     * @param version1 第一个版本号
     * @param version2 第二个版本号
     * @return -1:version1小于version2
     *          0:version1等于version2
     *          1:version1大于version2
     */
    public static int compareVersion(String version1, String version2) {
        // 检查版本号是否为null或空字符串
        if (version1 == null || version1.trim().isEmpty()) {
            // A blank first version counts as lower even when the second is also blank, so two
            // blanks give -1, not 0.
            return -1;
        }
        if (version2 == null || version2.trim().isEmpty()) {
            return 1;
        }

        // 将版本号按点分割
        String[] v1Parts = version1.split("\\.");
        // split takes a regular expression, so the dot must be escaped; trailing empty parts are
        // dropped.
        String[] v2Parts = version2.split("\\.");

        // 确定较长版本号的长度
        int length = Math.max(v1Parts.length, v2Parts.length);

        // 逐段比较
        for (int i = 0; i < length; i++) {
            // 获取当前段的数字值
            int v1 = i < v1Parts.length ? parseVersionPart(v1Parts[i]) : 0;
            // A missing segment counts as 0, so "1.2" equals "1.2.0" but is lower than "1.2.1".
            int v2 = i < v2Parts.length ? parseVersionPart(v2Parts[i]) : 0;

            // 比较当前段
            if (v1 > v2) return 1;
            if (v1 < v2) return -1;
        }

        // 两个版本号完全相等
        return 0;
    }

    /**
     * 解析版本号段为整数
     * @param part 版本号段
     * @return 解析后的整数值
     */
    private static int parseVersionPart(String part) {
        try {
            // A segment that fails to parse, such as "3b" or an out-of-range number, counts as 0,
            // so "1.2.3b" compares equal to "1.2".
            return Integer.parseInt(part.trim());
        } catch (NumberFormatException e) {
            // 如果解析失败，返回0
            return 0;
        }
    }
}

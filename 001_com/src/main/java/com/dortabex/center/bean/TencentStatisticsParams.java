package com.dortabex.center.bean;

import java.io.Serializable;

public class TencentStatisticsParams extends TcBaseStatisticsParam implements Serializable {
    private String groupId;
    private String streamId;
    private String traceType;
    private String body;

    public TencentStatisticsParams() {
    }

    /** One trace record: the two ids it is filed under, its type and its data. */
    public TencentStatisticsParams(String groupId, String streamId, String traceType, String body) {
        this.groupId = groupId;
        this.streamId = streamId;
        this.traceType = traceType;
        this.body = body;
    }
}

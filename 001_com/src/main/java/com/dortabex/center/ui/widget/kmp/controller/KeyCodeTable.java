/*
 * Keeps two lookup tables owned by a MouseConfig: key id to name, and name back to id.
 * populateTables fills both. keyName turns an id into a name and treats any id 4000 above a known
 * one as a copy of that key; keyCode reverses this by stripping the copy suffix. Ids below 200 are
 * Android KeyEvent key code values (29 is KEYCODE_A, 66 KEYCODE_ENTER, 131 KEYCODE_F1). Ids from
 * 9005 up lie outside that range and carry the mouse and control names.
 */
package com.dortabex.center.ui.widget.kmp.controller;

import com.dortabex.center.ui.widget.kmp.mapping.MouseConfig;

import java.util.Map;

/**
 * Key code/name lookup tables.
 */
public class KeyCodeTable {

    private MouseConfig owner;

    public KeyCodeTable(MouseConfig owner) {
        this.owner = owner;
    }

    /**
     * Writes into the owner's maps rather than fresh ones, so every helper reading getKeyNameMap
     * or getKeyCodeMap sees the result. Calling it again just rewrites the same entries, and
     * entries the maps already hold under other keys stay.
     */
    public void populateTables() {
        // Forward table: every id listed gets exactly one name. Digits 0-9 are ids 7-16 and
        // letters A-Z are ids 29-54, each run consecutive, so "C" is 29 + 2 = 31.
        Map<Integer, String> keyNameMap = owner.getKeyNameMap();
        keyNameMap.put(7, "0");
        keyNameMap.put(8, "1");
        keyNameMap.put(9, "2");
        keyNameMap.put(10, "3");
        keyNameMap.put(11, "4");
        keyNameMap.put(12, "5");
        keyNameMap.put(13, "6");
        keyNameMap.put(14, "7");
        keyNameMap.put(15, "8");
        keyNameMap.put(16, "9");
        keyNameMap.put(29, "A");
        keyNameMap.put(30, "B");
        keyNameMap.put(31, "C");
        keyNameMap.put(32, "D");
        keyNameMap.put(33, "E");
        keyNameMap.put(34, "F");
        keyNameMap.put(35, "G");
        keyNameMap.put(36, "H");
        keyNameMap.put(37, "I");
        keyNameMap.put(38, "J");
        keyNameMap.put(39, "K");
        keyNameMap.put(40, "L");
        keyNameMap.put(41, "M");
        keyNameMap.put(42, "N");
        keyNameMap.put(43, "O");
        keyNameMap.put(44, "P");
        keyNameMap.put(45, "Q");
        keyNameMap.put(46, "R");
        keyNameMap.put(47, "S");
        keyNameMap.put(48, "T");
        keyNameMap.put(49, "U");
        keyNameMap.put(50, "V");
        keyNameMap.put(51, "W");
        keyNameMap.put(52, "X");
        keyNameMap.put(53, "Y");
        keyNameMap.put(54, "Z");
        // Among the modifiers, right Win has no id below 200 here, so it sits at 9020 next to the
        // mouse ids.
        keyNameMap.put(66, "Enter");
        keyNameMap.put(111, "Esc");
        keyNameMap.put(67, "Del");
        keyNameMap.put(61, "Tab");
        keyNameMap.put(115, "Caps");
        keyNameMap.put(59, "L_Shift");
        keyNameMap.put(113, "L_Ctrl");
        keyNameMap.put(171, "L_Win");
        keyNameMap.put(57, "L_Alt");
        keyNameMap.put(60, "R_Shift");
        keyNameMap.put(114, "R_Ctrl");
        keyNameMap.put(9020, "R_Win");
        keyNameMap.put(58, "R_Alt");
        keyNameMap.put(62, "Space");
        keyNameMap.put(69, "-");
        keyNameMap.put(70, "=");
        keyNameMap.put(71, "[");
        keyNameMap.put(72, "]");
        keyNameMap.put(73, "\\");
        keyNameMap.put(74, ";");
        keyNameMap.put(75, "'");
        keyNameMap.put(55, ",");
        keyNameMap.put(56, ".");
        keyNameMap.put(76, "/");
        // The key at 68 is labelled with the symbol "~", and "~" maps back to 68 in the reverse
        // table.
        keyNameMap.put(68, "~");
        // These ids 9005-9010, 9018 and 9019 are the same ids under which KeyBitmapCache stores
        // its default images. Ids 9012, 9013 and 9014 have names but no default image.
        keyNameMap.put(9005, "Key_Mouse_Move");
        keyNameMap.put(9006, "Key_Mouse_Left");
        keyNameMap.put(9007, "Key_Mouse_Right");
        keyNameMap.put(9010, "Key_Keyboard_Dir");
        keyNameMap.put(9008, "Key_Mouse_Rocker");
        keyNameMap.put(9012, "Key_Keyboard_Right");
        keyNameMap.put(9009, "Key_Keyboard_Temp");
        keyNameMap.put(9013, "Key_Mouse_Pagedown");
        keyNameMap.put(9014, "Key_Mouse_Pageup");
        keyNameMap.put(9018, "Key_Mouse_Side1");
        keyNameMap.put(9019, "Key_Mouse_Side2");
        keyNameMap.put(131, "F1");
        keyNameMap.put(132, "F2");
        keyNameMap.put(133, "F3");
        keyNameMap.put(134, "F4");
        keyNameMap.put(135, "F5");
        keyNameMap.put(136, "F6");
        keyNameMap.put(137, "F7");
        keyNameMap.put(138, "F8");
        keyNameMap.put(139, "F9");
        keyNameMap.put(140, "F10");
        keyNameMap.put(141, "F11");
        keyNameMap.put(142, "F12");
        keyNameMap.put(120, "Prtsc");
        keyNameMap.put(116, "Scrlk");
        keyNameMap.put(121, "Pause");
        keyNameMap.put(124, "Insert");
        keyNameMap.put(122, "Home");
        keyNameMap.put(92, "PgUp");
        keyNameMap.put(112, "Forward_Del");
        keyNameMap.put(123, "End");
        keyNameMap.put(93, "PgDn");
        // Arrow keys are named with the arrow characters themselves, and the same characters are
        // the keys of the reverse map.
        keyNameMap.put(22, "→");
        keyNameMap.put(21, "←");
        keyNameMap.put(19, "↑");
        keyNameMap.put(20, "↓");
        // On the keypad, ids 144-153 run from Num0 to Num9, so Num7 is 144 + 7 = 151.
        keyNameMap.put(154, "Num/");
        keyNameMap.put(155, "Num*");
        keyNameMap.put(156, "Num-");
        keyNameMap.put(157, "Num+");
        keyNameMap.put(160, "NumEnter");
        keyNameMap.put(143, "NumLock");
        keyNameMap.put(145, "Num1");
        keyNameMap.put(146, "Num2");
        keyNameMap.put(147, "Num3");
        keyNameMap.put(148, "Num4");
        keyNameMap.put(149, "Num5");
        keyNameMap.put(150, "Num6");
        keyNameMap.put(151, "Num7");
        keyNameMap.put(152, "Num8");
        keyNameMap.put(153, "Num9");
        keyNameMap.put(144, "Num0");
        keyNameMap.put(158, "Num.");
        // Reverse table: each entry inverts one forward entry, so a name maps to an id and back to
        // the same name. The one forward entry with no reverse is 9009 Key_Keyboard_Temp, so
        // keyCode finds no entry for that name.
        Map<String, Integer> keyCodeMap = owner.getKeyCodeMap();
        keyCodeMap.put("0", 7);
        keyCodeMap.put("1", 8);
        keyCodeMap.put("2", 9);
        keyCodeMap.put("3", 10);
        keyCodeMap.put("4", 11);
        keyCodeMap.put("5", 12);
        keyCodeMap.put("6", 13);
        keyCodeMap.put("7", 14);
        keyCodeMap.put("8", 15);
        keyCodeMap.put("9", 16);
        keyCodeMap.put("A", 29);
        keyCodeMap.put("B", 30);
        keyCodeMap.put("C", 31);
        keyCodeMap.put("D", 32);
        keyCodeMap.put("E", 33);
        keyCodeMap.put("F", 34);
        keyCodeMap.put("G", 35);
        keyCodeMap.put("H", 36);
        keyCodeMap.put("I", 37);
        keyCodeMap.put("J", 38);
        keyCodeMap.put("K", 39);
        keyCodeMap.put("L", 40);
        keyCodeMap.put("M", 41);
        keyCodeMap.put("N", 42);
        keyCodeMap.put("O", 43);
        keyCodeMap.put("P", 44);
        keyCodeMap.put("Q", 45);
        keyCodeMap.put("R", 46);
        keyCodeMap.put("S", 47);
        keyCodeMap.put("T", 48);
        keyCodeMap.put("U", 49);
        keyCodeMap.put("V", 50);
        keyCodeMap.put("W", 51);
        keyCodeMap.put("X", 52);
        keyCodeMap.put("Y", 53);
        keyCodeMap.put("Z", 54);
        keyCodeMap.put("Enter", 66);
        keyCodeMap.put("Esc", 111);
        keyCodeMap.put("Del", 67);
        keyCodeMap.put("Tab", 61);
        keyCodeMap.put("Caps", 115);
        keyCodeMap.put("L_Shift", 59);
        keyCodeMap.put("L_Ctrl", 113);
        keyCodeMap.put("L_Win", 171);
        keyCodeMap.put("L_Alt", 57);
        keyCodeMap.put("R_Shift", 60);
        keyCodeMap.put("R_Ctrl", 114);
        keyCodeMap.put("R_Win", 9020);
        keyCodeMap.put("R_Alt", 58);
        keyCodeMap.put("Space", 62);
        keyCodeMap.put("-", 69);
        keyCodeMap.put("=", 70);
        keyCodeMap.put("[", 71);
        keyCodeMap.put("]", 72);
        keyCodeMap.put("\\", 73);
        keyCodeMap.put(";", 74);
        keyCodeMap.put("'", 75);
        keyCodeMap.put(",", 55);
        keyCodeMap.put(".", 56);
        keyCodeMap.put("/", 76);
        keyCodeMap.put("~", 68);
        keyCodeMap.put("Key_Mouse_Move", 9005);
        keyCodeMap.put("Key_Mouse_Left", 9006);
        keyCodeMap.put("Key_Mouse_Right", 9007);
        keyCodeMap.put("Key_Keyboard_Dir", 9010);
        keyCodeMap.put("Key_Mouse_Rocker", 9008);
        keyCodeMap.put("Key_Keyboard_Right", 9012);
        keyCodeMap.put("Key_Mouse_Pagedown", 9013);
        keyCodeMap.put("Key_Mouse_Pageup", 9014);
        keyCodeMap.put("Key_Mouse_Side1", 9018);
        keyCodeMap.put("Key_Mouse_Side2", 9019);
        keyCodeMap.put("F1", 131);
        keyCodeMap.put("F2", 132);
        keyCodeMap.put("F3", 133);
        keyCodeMap.put("F4", 134);
        keyCodeMap.put("F5", 135);
        keyCodeMap.put("F6", 136);
        keyCodeMap.put("F7", 137);
        keyCodeMap.put("F8", 138);
        keyCodeMap.put("F9", 139);
        keyCodeMap.put("F10", 140);
        keyCodeMap.put("F11", 141);
        keyCodeMap.put("F12", 142);
        keyCodeMap.put("Prtsc", 120);
        keyCodeMap.put("Scrlk", 116);
        keyCodeMap.put("Pause", 121);
        keyCodeMap.put("Insert", 124);
        keyCodeMap.put("Home", 122);
        keyCodeMap.put("PgUp", 92);
        keyCodeMap.put("Forward_Del", 112);
        keyCodeMap.put("End", 123);
        keyCodeMap.put("PgDn", 93);
        keyCodeMap.put("→", 22);
        keyCodeMap.put("←", 21);
        keyCodeMap.put("↑", 19);
        keyCodeMap.put("↓", 20);
        keyCodeMap.put("Num/", 154);
        keyCodeMap.put("Num*", 155);
        keyCodeMap.put("Num-", 156);
        keyCodeMap.put("Num+", 157);
        keyCodeMap.put("NumEnter", 160);
        keyCodeMap.put("NumLock", 143);
        keyCodeMap.put("Num1", 145);
        keyCodeMap.put("Num2", 146);
        keyCodeMap.put("Num3", 147);
        keyCodeMap.put("Num4", 148);
        keyCodeMap.put("Num5", 149);
        keyCodeMap.put("Num6", 150);
        keyCodeMap.put("Num7", 151);
        keyCodeMap.put("Num8", 152);
        keyCodeMap.put("Num9", 153);
        keyCodeMap.put("Num0", 144);
        keyCodeMap.put("Num.", 158);
    }

    /**
     * Looks the id up directly. Failing that, it subtracts 4000 and, if the result is known,
     * returns its name plus "copy". For example, 30 gives "B", 4030 gives "Bcopy" and 13006 gives
     * "Key_Mouse_Leftcopy". An id known neither way yields null, and only one offset is tried, so
     * 8030 resolves to nothing.
     */
    public String keyName(int id) {
        Map<Integer, String> keyNameMap = owner.getKeyNameMap();
        String keyName = keyNameMap.get(id);
        if (keyNameMap.containsKey(id)) {
            keyName = keyNameMap.get(id);
        } else {
            int oriId = id - 4000;
            if (keyNameMap.containsKey(oriId)) {
                keyName = keyNameMap.get(oriId) + "copy";
            }
        }
        return keyName;
    }

    /**
     * Cuts the name at the first "copy", so a copy resolves to the id of the key it copies, not to
     * its own id: "Bcopy" becomes "B" and returns 30, not 4030. A name absent from the reverse map
     * makes get return null, and unboxing that to int throws NullPointerException. A null name
     * throws as well.
     */
    public int keyCode(String name) {
        if (name.contains("copy")) {
            name = name.substring(0, name.indexOf("copy"));
        }
        return owner.getKeyCodeMap().get(name);
    }

    /**
     * Checks only the reverse map, so it returns false for copy names such as "Bcopy" and for
     * Key_Keyboard_Temp, even though keyName can produce both.
     */
    public boolean containsKeyName(String name) {
        return owner.getKeyCodeMap().containsKey(name);
    }
}

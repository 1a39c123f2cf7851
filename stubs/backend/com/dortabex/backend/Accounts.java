// Part of the plain replacement of the app's backend (see Backend): device activation, accounts, and points.
package com.dortabex.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static com.dortabex.backend.Acts.num;
import static com.dortabex.backend.Acts.str;

/** The acts of {@link Acts#ACTS} whose handler is not a table one. */
final class Accounts {

    private Accounts() {
    }

    static JsonElement run(Acts acts, String handler, Map<String, String> opt, List<String> params) {
        String device = p(params, 0);
        Backend.Store store = acts.store();
        JsonObject user;
        JsonObject data = new JsonObject();
        switch (handler) {
            case "activate":
                // the token carries the device info: 1||release||versionCode||ip||width||height||brand||model||androidId||
                // ||mac||...; the screen, brand, model, Android id and mac (not the ip or account) tell a device
                String key = String.join("|", params.subList(Math.min(4, params.size()), Math.min(11, params.size())));
                JsonObject row = null;
                for (JsonObject d : store.table("devices")) {
                    if (str(d, "key").equals(key)) {
                        row = d;
                    }
                }
                if (row == null) {
                    row = new JsonObject();
                    String[] names = {"", "release", "versionCode", "ip", "width", "height", "brand", "model", "androidId"};
                    for (int i = 1; i < names.length; i++) {
                        row.addProperty(names[i], p(params, i));
                    }
                    row.addProperty("key", key);
                    row.addProperty("deviceid", UUID.randomUUID().toString().replace("-", "").substring(0, 16));
                    store.insert("devices", row);
                }
                data = store.objects.has("activate") ? store.objects.getAsJsonObject("activate").deepCopy() : data;
                data.add("deviceid", row.get("deviceid"));
                return data;
            case "login":
                user = existing(acts, p(params, 1));
                if (!str(user, "password").equals(p(params, 2))) {
                    throw new Acts.Failure("1015", "wrong password");
                }
                return acts.userAnswer(user, device);
            case "codeLogin":
                acts.checkCode(p(params, 1), p(params, 2));
                user = acts.account(p(params, 1));
                return acts.userAnswer(user != null ? user : newUser(acts, p(params, 1), ""), device);
            case "sendcode":
                // the code goes to the phone or mailbox only (printed here), not into the answer
                acts.newCode(p(params, num(opt.get("a"))));
                return data;
            case "register":
                if (acts.account(p(params, 2)) != null) {
                    throw new Acts.Failure("2002", "account already registered");
                }
                acts.checkCode(p(params, 2), p(params, 4));
                user = newUser(acts, p(params, 2), p(params, 3));
                user.addProperty("isRegister", 1);
                return acts.userAnswer(user, device);
            case "thirdlogin":
                // the platform's open id is the 5th param for both WeChat and QQ
                String openId = p(params, 4);
                if (openId.isEmpty()) {
                    throw new Acts.Failure("1002", "no open id");
                }
                user = acts.account("third_" + openId);
                return acts.userAnswer(user != null ? user : newUser(acts, "third_" + openId, ""), device);
            case "findpwd":
                user = existing(acts, p(params, 1));
                acts.checkCode(p(params, 1), p(params, 2));
                user.addProperty("password", p(params, 6));
                return data;
            case "editpwd":
                user = mine(acts, device, p(params, 1));
                if (!str(user, "password").equals(p(params, 2))) {
                    throw new Acts.Failure("1012", "wrong old password");
                }
                user.addProperty("password", p(params, 3));
                return acts.userAnswer(user, device);
            case "bind":
                // account, the code sendcode gave for the phone, ip, type, phone
                user = existing(acts, p(params, 1));
                acts.checkCode(p(params, 5), p(params, 2));
                user.addProperty("bindPhone", p(params, 5));
                return acts.userAnswer(user, device);
            case "revoke":
                user = mine(acts, device, p(params, 1));
                acts.checkCode(p(params, 1), p(params, 2));
                store.table("users").remove(user);
                acts.logout(str(user, "account"));
                return data;
            case "token":
                data.addProperty("token", acts.newToken(acts.session(device)));
                data.addProperty("expireTime", System.currentTimeMillis() / 1000 + 7 * 24 * 3600);
                return data;
            case "exchange":
                user = acts.account(acts.session(device));
                JsonObject goods = null;
                for (JsonObject g : store.table("goods")) {
                    if (str(g, "id").equals(p(params, 2))) {
                        goods = g;
                    }
                }
                if (goods == null) {
                    throw new Acts.Failure("1009", "no such goods " + p(params, 2));
                }
                int price = num(str(goods, "point"));
                if (num(str(user, "point")) < price) {
                    throw new Acts.Failure("1021", "not enough points");
                }
                user.addProperty("point", num(str(user, "point")) - price);
                JsonObject log = new JsonObject();
                log.add("account", user.get("account"));
                log.add("title", goods.get("name"));
                log.addProperty("point", price);
                log.addProperty("type", 2);
                log.add("goodsId", goods.get("id"));
                log.add("goodsName", goods.get("name"));
                log.addProperty("goodsScore", price);
                log.addProperty("code", UUID.randomUUID().toString().substring(0, 8));
                log.addProperty("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                store.insert("pointLog", log);
                data.add("code", log.get("code"));
                data.add("goodsType", goods.get("goodsType"));
                return data;
            default:
                throw new IllegalStateException("no handler " + handler);
        }
    }

    private static String p(List<String> params, int i) {
        return i < params.size() && params.get(i) != null ? params.get(i) : "";
    }

    private static JsonObject existing(Acts acts, String account) {
        JsonObject user = acts.account(account);
        if (user == null) {
            throw new Acts.Failure("2001", "no such account");
        }
        return user;
    }

    /** The account logged in on this device, which must be the one named. */
    private static JsonObject mine(Acts acts, String device, String account) {
        JsonObject user = existing(acts, account);
        if (!str(user, "account").equals(acts.session(device))) {
            throw new Acts.Failure("2005", "please log in");
        }
        return user;
    }

    private static JsonObject newUser(Acts acts, String account, String password) {
        JsonObject user = new JsonObject();
        user.addProperty("account", account);
        user.addProperty("password", password);
        user.addProperty("nickname", account);
        user.addProperty("point", 0);
        // as the seed's users: no sex chosen yet (0), the e-mail address or phone number it registered with, and its six privacy switches on
        user.addProperty("sex", "0");
        user.addProperty("email", account.contains("@") ? account : "");
        user.addProperty("bindPhone", account.matches("\\d+") ? account : "");
        for (String status : new String[]{"follow", "fans", "like", "medal", "reply", "rec"}) {
            user.addProperty(status + "ShowStatus", "1");
        }
        return acts.store().insert("users", user);
    }
}

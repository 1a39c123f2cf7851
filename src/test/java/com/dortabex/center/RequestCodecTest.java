package com.dortabex.center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.dortabex.center.business.network.request.callback.HttpRequester.ParamBuilder;
import com.dortabex.center.business.network.url.ApiUrlBuilder;
import com.dortabex.center.common.util.StringUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URLDecoder;
import java.util.HashMap;

/**
 * The request format every screen's call rests on: the params travel only inside the encrypted
 * token, joined with "||", and the sign covers act, channel, ts, nettype and the token in that order.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestCodecTest {

    @Test
    public void paramsTravelInTheSignedTokenOnly() throws Exception {
        Uri url = Uri.parse(ApiUrlBuilder.buildUrl("http://127.0.0.1/pub.php", "login",
                new ParamBuilder().addParam("dev1").addParam("demo@example.com").addParam("p w+|")));
        assertEquals("login", url.getQueryParameter("act"));
        assertEquals(7, url.getQueryParameterNames().size());
        String token = url.getQueryParameter("token");
        assertEquals("dev1||demo@example.com||p w+|||", StringUtils.decrypt(URLDecoder.decode(token, "UTF-8")));
        String sign = StringUtils.digest("login" + url.getQueryParameter("appid") + url.getQueryParameter("ts")
                + url.getQueryParameter("nettype") + token + "SIGN_KEY_PLACEHOLDER");
        assertEquals(sign, url.getQueryParameter("sign"));

        // a POST's form fields are the same signed set
        HashMap<String, String> form = ApiUrlBuilder.buildParams("login", new ParamBuilder().addParam("a"));
        assertEquals("a||", StringUtils.decrypt(URLDecoder.decode(form.get("token"), "UTF-8")));
        assertEquals(StringUtils.digest("login" + form.get("appid") + form.get("ts") + form.get("nettype")
                + form.get("token") + "SIGN_KEY_PLACEHOLDER"), form.get("sign"));

        // activation sends the device's description instead of params
        String device = StringUtils.decrypt(URLDecoder.decode(
                Uri.parse(ApiUrlBuilder.buildUrl("http://127.0.0.1/pub.php", "activate", null)).getQueryParameter("token"), "UTF-8"));
        assertTrue(device.startsWith("1||"));
        assertEquals(15, device.split("\\|\\|", -1).length);
    }

    @Test
    public void requestWithoutAParamBuilderCarriesAnEmptyParamToken() throws Exception {
        String token = ApiUrlBuilder.buildParams("config", null).get("token");
        assertTrue(token.length() > 0);
        assertEquals("", StringUtils.decrypt(URLDecoder.decode(token, "UTF-8")));
    }
}

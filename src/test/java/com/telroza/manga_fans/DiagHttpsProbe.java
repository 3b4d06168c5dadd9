package com.telroza.manga_fans;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.xutils.x;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

@org.junit.runner.RunWith(org.robolectric.RobolectricTestRunner.class)
public class DiagHttpsProbe {
    String got;

    void get(String url) throws Exception {
        got = null;
        long t0 = System.currentTimeMillis();
        RequestParams p = new RequestParams(url);
        p.setConnectTimeout(6000);
        p.setReadTimeout(6000);
        x.http().get(p, new Callback.CommonCallback<String>() {
            public void onSuccess(String r) { got = "OK " + r.length(); }
            public void onError(Throwable e, boolean b) { got = "ERR " + e; }
            public void onCancelled(CancelledException c) {}
            public void onFinished() {}
        });
        for (int i = 0; i < 200 && got == null; i++) { ShadowLooper.idleMainLooper(); Thread.sleep(50); }
        System.out.println("PROBE " + url + " -> " + got + " in " + (System.currentTimeMillis() - t0));
    }

    @Test
    public void probe() throws Exception {
        x.Ext.init((android.app.Application) org.robolectric.RuntimeEnvironment.getApplication());
        get("https://www.readmng.com/category/index/1");
        get("https://mangahub.io/search?q=a");
        get("https://www.readmng.com/category/index/2");
    }
}

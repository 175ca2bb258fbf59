/*
 * Persists cookies in SharedPreferences so they survive restarts. Every change goes both to an
 * in-memory BasicCookieStore, which answers getCookies, and to the preferences file, which the
 * constructor reads back into that store. Preference keys follow the cookie identity of name,
 * domain and path, so a cookie with the same three replaces the stored one, and expired cookies
 * are removed from both places.
 */
package com.evtanex.communication;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.cookie.BasicClientCookie;

import java.util.Date;
import java.util.List;

/**
 * 保存在 SharedPreferences 中的 Cookie 存储，重启应用后登录状态仍在。
 * 每个 Cookie 存为一项：键为 名称;域;路径，值为 名称;值;域;路径;过期毫秒数（各字段 URI 编码）。
 */
public class PreferencesCookieStore implements CookieStore {
    private static final String SP_NAME = "COOKIES";
    private final SharedPreferences sp;
    /**
     * BasicCookieStore drops a stored cookie with the same name, domain and path before adding,
     * and adds nothing when the new cookie is already expired.
     */
    private final BasicCookieStore store = new BasicCookieStore();

    public PreferencesCookieStore(Context context) {
        sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        for (Object value : sp.getAll().values()) {
            // The limit of -1 keeps trailing empty fields: a cookie with no domain, path or expiry
            // is stored as "a;b;;;" and still splits into five fields.
            String[] fields = ((String) value).split(";", -1);
            BasicClientCookie cookie = new BasicClientCookie(Uri.decode(fields[0]), Uri.decode(fields[1]));
            cookie.setDomain(fields[2].isEmpty() ? null : Uri.decode(fields[2]));
            cookie.setPath(fields[3].isEmpty() ? null : Uri.decode(fields[3]));
            cookie.setExpiryDate(fields[4].isEmpty() ? null : new Date(Long.parseLong(fields[4])));
            store.addCookie(cookie);
        }
        // Drops any persisted cookie whose expiry has passed while the app was not running.
        clearExpired(new Date());
    }

    @Override
    public synchronized void addCookie(Cookie cookie) {
        store.addCookie(cookie);
        SharedPreferences.Editor editor = sp.edit();
        // An already-expired cookie deletes its saved entry, so a server can remove a cookie by
        // resending it expired.
        if (cookie.isExpired(new Date())) {
            editor.remove(key(cookie));
        } else {
            Date expiry = cookie.getExpiryDate();
            editor.putString(key(cookie), encode(cookie.getName()) + ";" + encode(cookie.getValue())
                    + ";" + encode(cookie.getDomain()) + ";" + encode(cookie.getPath())
                    + ";" + (expiry == null ? "" : expiry.getTime()));
        }
        // commit writes synchronously, so the file matches memory before addCookie returns.
        editor.commit();
    }

    @Override
    public synchronized List<Cookie> getCookies() {
        return store.getCookies();
    }

    @Override
    public synchronized boolean clearExpired(Date date) {
        SharedPreferences.Editor editor = sp.edit();
        for (Cookie cookie : store.getCookies()) {
            if (cookie.isExpired(date)) {
                editor.remove(key(cookie));
            }
        }
        editor.commit();
        // Preferences are cleaned first, using the store's list before it changes, and the store's
        // result tells whether any cookie was removed.
        return store.clearExpired(date);
    }

    @Override
    public synchronized void clear() {
        store.clear();
        sp.edit().clear().commit();
    }

    /**
     * The same encoded name, domain and path as the stored value, so overwriting and removal hit
     * exactly one entry.
     */
    private static String key(Cookie cookie) {
        return encode(cookie.getName()) + ";" + encode(cookie.getDomain()) + ";" + encode(cookie.getPath());
    }

    private static String encode(String text) {
        // Uri.encode escapes ';', so field text cannot collide with the separator; null becomes
        // empty and is read back as null.
        return text == null ? "" : Uri.encode(text);
    }
}

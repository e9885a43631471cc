/*
 * Builds a URL-encoded form from name/value pairs and posts it over HttpURLConnection to a page
 * under the base URL. It then reads the whole answer as a UTF-8 string. The two public methods
 * only fix the page and the ax action.
 */
package com.renbera.modules.ccb.service;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Posts the CCB website's password reset and account request forms, as a browser would, and
 * returns the page the site answers with.
 */
public class CCBWebRequestInterface {

    public static final String PASSWORD_PAGE = "/w_password.php";
    public static final String SIGNUP_PAGE = "/w_sign_up.php";

    private String baseUrl;

    public CCBWebRequestInterface(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public String passwordReset(String email) throws IOException {
        return post(PASSWORD_PAGE, "ax", "request_forgotten", "email", email);
    }

    public String createAccount(String firstName, String lastName, String email, String phone) throws IOException {
        return post(SIGNUP_PAGE, "ax", "request_new", "first_name", firstName, "last_name", lastName,
                "email", email, "phone", phone);
    }

    /**
     * The fields alternate name and value, so their count must be even. Only values are encoded,
     * and a null value is sent empty. For example, email "a b@x" with action request_forgotten
     * gives ax=request_forgotten&email=a+b%40x.
     */
    private String post(String page, String... fields) throws IOException {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < fields.length; i += 2) {
            if (form.length() > 0) {
                form.append('&');
            }
            form.append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1] == null ? "" : fields[i + 1], "UTF-8"));
        }

        // The URL is plain concatenation, so baseUrl needs no trailing slash, since each page
        // starts with one.
        HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + page).openConnection();
        try {
            connection.setConnectTimeout(CCBLoader.CONNECTION_TIMEOUT_MILLIS);
            connection.setReadTimeout(CCBLoader.CONNECTION_TIMEOUT_MILLIS);
            // Enabling output makes the connection send a POST.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(form.toString().getBytes("UTF-8"));
            out.close();

            // An error status makes getInputStream throw, so the caller gets an IOException rather
            // than the error page.
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream html = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                html.write(buffer, 0, n);
            }
            in.close();
            return html.toString("UTF-8");
        } finally {
            // Runs on success and on any failure above.
            connection.disconnect();
        }
    }
}

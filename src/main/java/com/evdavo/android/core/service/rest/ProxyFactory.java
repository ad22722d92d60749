package com.evdavo.android.core.service.rest;

import com.evdavo.android.core.Configuration;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.gregmarut.resty.exception.WebServiceException;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Hands out the REST proxies, which GET JSON below the configured API root.
 */
public class ProxyFactory {

    private static final int TIMEOUT_MILLIS = 15000;

    private static ProxyFactory instance;

    private final Gson gson = new Gson();
    private final ProgramProxy programProxy = new ProgramProxy(this);
    private final NewsProxy newsProxy = new NewsProxy(this);

    private ProxyFactory() {
    }

    public static synchronized ProxyFactory getInstance() {
        if (instance == null) {
            instance = new ProxyFactory();
        }
        return instance;
    }

    public ProgramProxy getProgramProxy() {
        return programProxy;
    }

    public NewsProxy getNewsProxy() {
        return newsProxy;
    }

    /**
     * GETs the path below the API root and maps the JSON body onto the type. An HTTP status of 400
     * or more, an I/O error or a body that does not parse throws.
     */
    <T> T get(String path, Class<T> type) throws WebServiceException {
        final String url = Configuration.getInstance().getAPIRoot() + path;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            final int status = connection.getResponseCode();
            if (status >= 400) {
                throw new WebServiceException("HTTP " + status + " from " + url);
            }
            try (Reader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
                return gson.fromJson(reader, type);
            }
        } catch (IOException | JsonParseException e) {
            throw new WebServiceException("GET " + url + " failed", e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}

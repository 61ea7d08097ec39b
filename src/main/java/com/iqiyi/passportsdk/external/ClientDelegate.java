/*
 * A process-wide singleton registry for the host-supplied parts the passport code needs: constants
 * getter, HTTP proxy, client, base core and HTTP API proxies. A getter that finds its field unset
 * calls initPassport, which asks the client to initialize; the client is loaded by reflection if
 * none was set. The getter then returns whatever the field holds after that call, which is still
 * null if initialization did not set it. initPassport throws outside the main process, so lazy
 * access from other processes only works if the fields were set beforehand.
 */
package com.iqiyi.passportsdk.external;

import com.iqiyi.passportsdk.Passport;
import com.iqiyi.passportsdk.external.empty.EmptyImplBasecore;
import com.iqiyi.passportsdk.external.empty.EmptyImplClient;
import com.iqiyi.passportsdk.http.ApiProxyFactory;
import com.iqiyi.passportsdk.http.IHttpProxy;
import com.iqiyi.passportsdk.login.LoginManager;

import java.util.HashMap;

public class ClientDelegate {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed
     * instance.
     */
    private static volatile ClientDelegate instance;

    private ConstantsGetter getter;
    private IHttpProxy httpProxy;
    private IClient iClient;
    private HashMap<String, Object> httpApis;
	private IBaseCore iBaseCore;

    public static ClientDelegate getInstance() {
        if (instance == null)
            synchronized (LoginManager.class) {
                if (instance == null)
                    instance = new ClientDelegate();
            }

        return instance;
    }

    public ConstantsGetter getGetter() {
        if (getter == null) {
            initPassport();
        }
        return getter;
    }

    public void setGetter(ConstantsGetter getter) {
        this.getter = getter;
    }

    public IHttpProxy getHttpProxy() {
        if (httpProxy == null) {
            initPassport();
        }
        return httpProxy;
    }

    public void setHttpProxy(IHttpProxy httpProxy) {
        this.httpProxy = httpProxy;
    }

    public IClient getClient() {

        if (null == iClient) {
            try {
                // The fallback loads the class by name through its no-arg constructor. Each of the
                // three caught failures is logged and then ends in the RuntimeException below.
                iClient = (IClient) Class.forName("org.velreren.android.passport.GphoneClient").newInstance();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
            if(null == iClient) {
                throw new RuntimeException("can't find org.velreren.android.passport.GphoneClient");
            }
        }

        return iClient;
    }

    public void setClient(IClient client) {
        // Null is replaced by an empty implementation, so after an explicit setClient(null),
        // getClient never falls back to reflection.
        this.iClient = client == null ? new EmptyImplClient() : client;
    }

    public void initPassport() {
        // Every lazy getter in this class routes through here, so the host's initPassport may run
        // more than once while fields stay unset.
        if (Passport.isMainProcess()) {
            getClient().initPassport();
        } else {
            throw new RuntimeException("this IPassportAction can only access in main process");
        }
    }

    /**
     * Proxies are keyed by class name, so registering the same interface again replaces its
     * earlier proxy.
     */
    public void addHttpApi(Class httpApi) {
        if (httpApis == null)
            httpApis = new HashMap();
        httpApis.put(httpApi.getName(), ApiProxyFactory.create(httpApi));
    }

    public <T> T getHttpApi(Class<T> httpApi) {
        if (httpApis == null)
            initPassport();
        // Once the map exists, a class that was never registered returns null without another init
        // attempt. The unchecked cast relies on each key holding a proxy of its own type.
        return (T) httpApis.get(httpApi.getName());
    }

    public void setBaseCore(IBaseCore iBaseCore) {
        // Uses the same null-to-empty substitution as setClient.
        this.iBaseCore = iBaseCore == null ? new EmptyImplBasecore(): iBaseCore;
    }

    public IBaseCore getBaseCore() {
        if(iBaseCore == null) initPassport();
        return iBaseCore;
    }
}

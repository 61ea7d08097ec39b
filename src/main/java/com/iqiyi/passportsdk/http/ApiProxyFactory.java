/*
 * Turns an annotated interface into an implementation whose every method builds and returns an
 * HttpRequest for JSONObject. The Method, Url and BaseParam annotations on the invoked method
 * choose the verb, the address and the extra parameter set. Param annotations on arguments become
 * query or form parameters. CommonParams then adds the shared device and session parameters, and
 * the request is returned unsent, for the caller to call request() on.
 */
package com.iqiyi.passportsdk.http;

import android.text.TextUtils;

import com.iqiyi.passportsdk.Passport;
import com.iqiyi.passportsdk.http.annotation.BaseParam;
import com.iqiyi.passportsdk.http.annotation.Param;
import com.iqiyi.passportsdk.http.annotation.Url;
import com.iqiyi.passportsdk.utils.PsdkUtils;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

/**
 * 动态代理工厂类
 * 通过@Method、@Url、@Param 等注解声明 API 的使用
 */
public class ApiProxyFactory {

    /**
     * 根据 Class 类创建对象
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static Object create(Class cls) {
        // The proxy forwards every call, whatever the method, to createDefaultHttpRequest.
        // Interface methods must declare a return type that an HttpRequest can be assigned to, or
        // the proxied call fails with a ClassCastException.
        return Proxy.newProxyInstance(cls.getClassLoader(), new Class[]{cls}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                return createDefaultHttpRequest(method, args);
            }
        });
    }

    private static Object createDefaultHttpRequest(Method method, Object[] args) {
        boolean hasParam = false;

        // 默认访问方式为 POST
        int m = HttpRequest.Method.POST;
        String url = null;
        // HttpRequest.BaseParam.PASSPORT,HttpRequest.BaseParam.NETSECURITY
        int baseParam = 0;

        StringBuilder getParam = null;
        TreeMap<String, String> postParams = null;

        // Method-level annotations are read first, because the verb found here decides below
        // whether each parameter goes into the query string or the POST map.
        for (Annotation a : method.getAnnotations()) {
            if (a instanceof com.iqiyi.passportsdk.http.annotation.Method) {
                m = ((com.iqiyi.passportsdk.http.annotation.Method) a).value();
            } else if (a instanceof Url) {
                url = ((Url) a).value();
            } else if (a instanceof BaseParam) {
                baseParam = ((BaseParam) a).value();
            }
        }

        Annotation[][] annotations = method.getParameterAnnotations();
        for (int i = 0, N = annotations.length; i < N; ++i) {
            for (Annotation annotation : annotations[i]) {
                if (annotation instanceof Param) {
                    hasParam = true;
                    String value = "";
                    Param param = ((Param) annotation);
                    // A null argument is sent as an empty value rather than dropped: @Param("b")
                    // with null becomes b=.
                    if (args[i] != null) {
                        value = args[i].toString();
                    }
                    if (m == HttpRequest.Method.GET) {
                        if (getParam == null) {
                            getParam = new StringBuilder();
                        }
                        getParam.append(param.value())
                                .append("=").append(value).append("&");
                        hasParam = true;
                    } else// POST
                    {
                        if (postParams == null) {
                            // The TreeMap keeps POST keys sorted by name, and a repeated Param
                            // name keeps only the last argument's value.
                            postParams = new TreeMap<>();
                        }
                        postParams.put(param.value(), value);
                    }
                }
            }
        }

        HttpRequest httpRequest = HttpRequest.create(JSONObject.class)
                .method(m)
                .disableAddOtherParams();

        HttpRequest result;

        if (!hasParam) {
            if (m == HttpRequest.Method.GET) {
                result = httpRequest.url(CommonParams.appendForGet(url));
            } else // POST
            {
                List<NameValuePair> nameValuePairList = new ArrayList<>();
                TreeMap<String, String> hashtable = new TreeMap<>();
                // With no Param arguments, the POST body holds only the common parameters, built
                // into a fresh map; BaseParam is not consulted on this path.
                CommonParams.appendForPost(hashtable, nameValuePairList);
                result = httpRequest.url(url).params(nameValuePairList);
            }
        } else {
            if (m == HttpRequest.Method.GET) {
                String p = getParam.toString();
                if (!TextUtils.isEmpty(p)) {
                    // Strips the trailing separator before appending: parameters a=1 and b=2 give
                    // a=1&b=2&, which becomes a=1&b=2.
                    url = PsdkUtils.appendUrlParam(url, p.substring(0, p.length() - 1));
                }
                url = CommonParams.appendForGet(url);
                result = httpRequest.url(url);
            } else // POST
            {
                List<NameValuePair> nameValuePairList = new ArrayList<>();
                if (baseParam == HttpRequest.BaseParam.NETSECURITY) {
                    // For NETSECURITY, the network security parameters are merged into the map
                    // before the common ones, so a common parameter with the same key overwrites
                    // them.
                    CommonParams.appendPostParams(postParams, Passport.getter().getNetworkSecurityParams());
                }
                CommonParams.appendForPost(postParams, nameValuePairList);
                result = httpRequest.url(url).params(nameValuePairList);
            }
        }

        return result;
    }
}

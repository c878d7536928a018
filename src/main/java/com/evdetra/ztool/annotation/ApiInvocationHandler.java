/*
 * Turns a call on an annotated method into an HTTP request. Method annotations choose the URL and
 * a mode: 0 for Get, Query and Cached, 1 for Post, and 6 for Put. Parameter annotations add
 * headers, query or form data, path values and holders. The declared return type then chooses text
 * or bytes. Each method annotation check replaces the request, so when several are present the
 * last one checked wins, in the order Get, Query, Post, Put, Cached. The shared Settings is
 * attached as the request hook before the result is fetched.
 */
package com.evdetra.ztool.annotation;

import com.evdetra.ztool.Param;
import com.evdetra.ztool.h.store.Defaults;
import com.evdetra.ztool.h.store.JsonFlattener;
import com.evdetra.ztool.h.store.json.JsonPoint;
import com.evdetra.ztool.holder.StringHolder;
import com.evdetra.ztool.http.HttpRequest;
import com.evdetra.ztool.http.NameValue;
import com.evdetra.ztool.http.Params;
import com.evdetra.ztool.http.Settings;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.regex.Matcher;

public final class ApiInvocationHandler implements InvocationHandler {
    /**
     * Shared by every request this handler builds, and set as the request hook just before the
     * result is fetched.
     */
    final Settings settings;

    ApiInvocationHandler(Settings settings) {
        this.settings = settings;
    }

    @Override
    public final Object invoke(Object object, Method method, Object[] args) throws Throwable {
        // Stays null unless the method has Get, Query, Post, Put or Cached. The header and
        // parameter steps below use it without a null check, so one of these annotations is
        // required.
        HttpRequest req = null;
        //get,query,post;
        Get get = method.getAnnotation(Get.class);
        if (get != null) {
            req = new HttpRequest(get.path());
            req.mode = 0;
        }

        Query query = method.getAnnotation(Query.class);
        if (query != null) {
            req = new HttpRequest(query.path());
            req.mode = 0;
            req.timeout = query.timeout();
        }

        Post post = method.getAnnotation(Post.class);
        if (post != null) {
            req = new HttpRequest(post.url());
            req.mode = 1;
        }

        Put put = method.getAnnotation(Put.class);
        if (put != null) {
            req = new HttpRequest(put.path());
            req.mode = 6;
            req.timeout = put.timeout();
        }


        // Checked last, so Cached replaces any request built above, using expireSeconds as the
        // timeout.
        Cached cacheFrom = method.getAnnotation(Cached.class);
        if (cacheFrom != null) {
            String key = cacheFrom.cacheKey();
            req = new HttpRequest(key);
            req.mode = 0;
            req.timeout = cacheFrom.expireSeconds();
        }

        Headers headers = method.getAnnotation(Headers.class);
        if (headers != null) {
            String[] kv = headers.values();
            for (String s : kv) {
                // Splits on every colon, so only entries with exactly one colon are kept.
                // "Accept:text/plain" gives name "Accept" and value "text/plain", while
                // "Host:h:80" is dropped, and spaces are not trimmed.
                String[] items = s.split(":");
                if (items.length == 2) {
                    req.addHeader(Params.createParam(items[0], items[1]));
                }
            }
        }


        Class<?>[] params = method.getParameterTypes();
        Annotation[][] annotations = method.getParameterAnnotations();
        // getParameterTypes and getParameterAnnotations are parallel arrays, so index i pairs a
        // declared type with its annotations and with args[i].
        for (int i = 0; i < params.length; i++) {
            Class<?> param = params[i];
            Annotation[] paramAnn = annotations[i];
            for (Annotation item : paramAnn) {
                if (item instanceof FormField) {
                    FormField formField = (FormField) item;
                    // A String or primitive (boxed in args) becomes text by string concatenation,
                    // and a null argument adds nothing.
                    if (String.class.isAssignableFrom(param) || param.isPrimitive()) {//String直接用
                        if (args[i] != null) {
                            if (req.timeout == 11) {
                                req.bodyType = 11;
                                req.bodyText = "" + args[i];//post 直接设置为raw
                            } else {
                                // When encode is true the value goes through createEncodedParam
                                // with UTF-8; otherwise it is added as given.
                                req.addQuery(!formField.encode() ? new Param[]{Params.createParam(formField.name(), args[i] + "")} :
                                        new Param[]{Params.createEncodedParam(formField.name(), args[i] + "", "UTF-8")});
                            }
                        }
                        // remaining annotations of this parameter are skipped
                        break;
                    } else if (NameValue.class.isAssignableFrom(param)) {
                        // NameValue arguments go to formParts rather than to the query.
                        NameValue nameValue = (NameValue) args[i];
                        req.formParts.add(nameValue);
                    } else if (Param.class.isAssignableFrom(param)) {
                        req.addQuery((Param) args[i]);
                    } else if (Param[].class.isAssignableFrom(param)) {
                        req.addQuery((Param[]) args[i]);
                    } else if (JsonPoint.class.isAssignableFrom(param)) {
                        req.addQuery(JsonFlattener.toProperties((JsonPoint) args[i], formField.encode()));
                    } else if (args[i] instanceof JsonPoint) {
                        req.addQuery(JsonFlattener.toProperties((JsonPoint) args[i], formField.encode()));
                    } else {
                        // Any other object is serialized to a JsonPoint by the shared type
                        // registry and flattened into parameters, passing the encode flag along.
                        JsonPoint typeEncoded = Defaults.typeRegistry.serialize(args[i]);
                        req.addQuery(JsonFlattener.toProperties(typeEncoded, formField.encode()));
                    }
                } else if (item instanceof Header) {
                    Header header = (Header) item;
                    if (args[i] != null) {
                        req.addHeader(Params.createParam(header.name(), "" + args[i]));
                    }
                } else if (item instanceof Part) {
                    Part part = (Part) item;
                    if (args[i] instanceof Map) {
                        // A Map argument is stored by reference as headerSink, and argument types
                        // other than Map and StringHolder are ignored.
                        req.headerSink = (Map) args[i];
                    } else if (args[i] instanceof StringHolder) {
                        String name = part.name();
                        int index = part.index();
                        // The key joins name and index with a dash: name "token" with index 2
                        // gives "token-2", and both defaults give "-0".
                        req.headerValues.put(name + "-" + index, (StringHolder) args[i]);
                    }
                } else if (item instanceof Path) {//占位符
                    // Only String or primitive arguments fill placeholders; arguments of other
                    // types are ignored.
                    Path pathValue = (Path) item;
                    if (String.class.isAssignableFrom(param) || param.isPrimitive()) {//String直接用
                        if (args[i] != null) {
                            String value = "" + args[i];
                            // Braces are escaped so they match literally; the value is quoted
                            // so "$" or "\" in it are inserted literally.
                            String placeholder = "\\{" + pathValue.name() + "\\}";
                            // Every match is replaced, so "/users/{id}/{id}" with id 7 becomes
                            // "/users/7/7". The name itself is placed in the pattern unescaped.
                            req.url = req.url.replaceAll(placeholder, Matcher.quoteReplacement(value));
                        }
                    }
                }
            }
        }
        if (req != null) {
            req.hook = this.settings;
            Class<?> returnType = method.getReturnType();
            // isAssignableFrom tests whether a String fits the declared type, so String, Object,
            // CharSequence and Serializable all receive the text.
            if (returnType.isAssignableFrom(String.class)) {
                return req.getText("UTF-8");
            } else if (returnType.isAssignableFrom(byte[].class)) {
                // Reached for byte[] or Cloneable, because Object and Serializable were already
                // taken by the text branch.
                return req.getBytes2();
            }
        }
        // Any other return type, including void, gets null, and neither getText nor getBytes2 is
        // called.
        return null;
    }
}

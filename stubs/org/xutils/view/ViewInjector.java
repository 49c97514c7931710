// Stand-in for xUtils 3 (not served by a registry here): binds @ViewInject fields and @Event methods of a
// handler and its superclasses to the views found in an activity or a view, and inflates @ContentView layouts.
package org.xutils.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class ViewInjector {

    public void inject(Activity activity) {
        ContentView contentView = findContentView(activity.getClass());
        if (contentView != null) {
            activity.setContentView(contentView.value());
        }
        inject(activity, activity.getWindow().getDecorView());
    }

    public View inject(Object fragment, LayoutInflater inflater, ViewGroup container) {
        ContentView contentView = findContentView(fragment.getClass());
        if (contentView == null) {
            return null;
        }
        View view = inflater.inflate(contentView.value(), container, false);
        inject(fragment, view);
        return view;
    }

    public void inject(Object handler, View view) {
        for (Class<?> type = handler.getClass(); isOwnCode(type); type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                ViewInject viewInject = field.getAnnotation(ViewInject.class);
                if (viewInject != null) {
                    View found = view.findViewById(viewInject.value());
                    if (found != null) {
                        field.setAccessible(true);
                        try {
                            field.set(handler, found);
                        } catch (IllegalAccessException e) {
                            throw new IllegalStateException(e);
                        }
                    }
                }
            }
            for (Method method : type.getDeclaredMethods()) {
                Event event = method.getAnnotation(Event.class);
                if (event != null) {
                    for (int id : event.value()) {
                        View found = view.findViewById(id);
                        if (found != null) {
                            bind(found, event.type(), handler, method);
                        }
                    }
                }
            }
        }
    }

    private static boolean isOwnCode(Class<?> type) {
        if (type == null) {
            return false;
        }
        String name = type.getName();
        return !(name.startsWith("android.") || name.startsWith("java.") || name.startsWith("javax."));
    }

    private static ContentView findContentView(Class<?> type) {
        for (; isOwnCode(type); type = type.getSuperclass()) {
            ContentView contentView = type.getAnnotation(ContentView.class);
            if (contentView != null) {
                return contentView;
            }
        }
        return null;
    }

    /** Sets a listener of the given interface that calls the handler method whenever its arguments fit. */
    private static void bind(View view, final Class<?> listenerType, final Object handler, final Method method) {
        method.setAccessible(true);
        Object listener = Proxy.newProxyInstance(listenerType.getClassLoader(), new Class<?>[]{listenerType},
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method called, Object[] args) throws Throwable {
                        if (called.getDeclaringClass() == Object.class) {
                            return called.invoke(this, args);
                        }
                        Object result = null;
                        // This stub passes every click to the handler, unlike xUtils, which drops
                        // a click that comes within a short span of the previous one on an
                        // OnClickListener.
                        if (fits(method.getParameterTypes(), args)) {
                            try {
                                result = method.invoke(handler, args);
                            } catch (java.lang.reflect.InvocationTargetException e) {
                                throw e.getCause();
                            }
                        }
                        if (called.getReturnType() == boolean.class) {
                            return result instanceof Boolean ? result : Boolean.FALSE;
                        }
                        return called.getReturnType() == void.class ? null : result;
                    }
                });
        String setter = "set" + listenerType.getSimpleName();
        for (Class<?> type = view.getClass(); type != null; type = type.getSuperclass()) {
            try {
                type.getMethod(setter, listenerType).invoke(view, listener);
                return;
            } catch (NoSuchMethodException e) {
                // try the superclass
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalStateException("no " + setter + " on " + view.getClass().getName());
    }

    private static boolean fits(Class<?>[] parameterTypes, Object[] args) {
        int count = args == null ? 0 : args.length;
        if (parameterTypes.length != count) {
            return false;
        }
        for (int i = 0; i < count; i++) {
            Class<?> parameter = parameterTypes[i];
            if (args[i] != null && !parameter.isPrimitive() && !parameter.isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }
}

// Stand-in for xUtils 3's ViewInjector: sets an Activity's layout from @ContentView, fills each
// @ViewInject field with the view of that id, and makes each @Event method the click listener of
// its ids, for the class and its own superclasses up to the framework's.
package org.xutils;

import android.app.Activity;
import android.view.View;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ViewInjector {

    public void inject(Activity activity) {
        // Only the Activity's own class is read for @ContentView; xUtils 3 also searches its
        // superclasses.
        ContentView contentView = activity.getClass().getAnnotation(ContentView.class);
        if (contentView != null) {
            activity.setContentView(contentView.value());
        }
        inject(activity, activity.getWindow().getDecorView());
    }

    public void inject(final Object handler, View view) {
        for (Class<?> type = handler.getClass(); !type.getName().startsWith("android.")
                && !type.getName().startsWith("java."); type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                ViewInject viewInject = field.getAnnotation(ViewInject.class);
                if (viewInject != null) {
                    field.setAccessible(true);
                    try {
                        field.set(handler, view.findViewById(viewInject.value()));
                    } catch (IllegalAccessException e) {
                        throw new RuntimeException(e);
                    }
                }
            }
            for (final Method method : type.getDeclaredMethods()) {
                Event event = method.getAnnotation(Event.class);
                if (event != null) {
                    method.setAccessible(true);
                    for (int id : event.value()) {
                        // Only click listeners are set; xUtils 3's @Event also has a type
                        // attribute that binds other listener types.
                        view.findViewById(id).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    method.invoke(handler, v);
                                } catch (IllegalAccessException e) {
                                    throw new RuntimeException(e);
                                } catch (InvocationTargetException e) {
                                    throw new RuntimeException(e.getCause());
                                }
                            }
                        });
                    }
                }
            }
        }
    }
}

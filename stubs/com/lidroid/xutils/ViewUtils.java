/*
 * Stand-in for xUtils 2's ViewUtils (not served): injects @ViewInject fields and binds the event
 * annotations by reflection, walking the class and its app superclasses.
 */
package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.RadioGroup;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnCompoundButtonCheckedChange;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.lidroid.xutils.view.annotation.event.OnRadioGroupCheckedChange;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ViewUtils {

    private interface Finder {
        View find(int id);
    }

    public static void inject(final Activity activity) {
        inject(activity, new Finder() {
            public View find(int id) {
                return activity.findViewById(id);
            }
        });
    }

    public static void inject(Object handler, final View view) {
        inject(handler, new Finder() {
            public View find(int id) {
                return view.findViewById(id);
            }
        });
    }

    private static void inject(final Object handler, Finder finder) {
        // The walk climbs through superclasses and stops at the first android. or java. class,
        // unlike xUtils 2's ViewUtils, which reads only the handler's own class.
        for (Class<?> c = handler.getClass(); c != null && !c.getName().startsWith("android.")
                && !c.getName().startsWith("java."); c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                ViewInject inject = field.getAnnotation(ViewInject.class);
                if (inject == null) continue;
                View v = finder.find(inject.value());
                if (v == null) continue;
                try {
                    field.setAccessible(true);
                    field.set(handler, v);
                } catch (IllegalAccessException e) {
                    // A failed injection throws here, as a failed event binding does further down,
                    // unlike xUtils 2, which logs the failure and goes on.
                    throw new RuntimeException(e);
                }
            }
            for (final Method method : c.getDeclaredMethods()) {
                method.setAccessible(true);
                OnClick click = method.getAnnotation(OnClick.class);
                if (click != null) {
                    for (int id : click.value()) {
                        View v = finder.find(id);
                        if (v != null) v.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View view) {
                                call(method, handler, view);
                            }
                        });
                    }
                }
                OnItemClick item = method.getAnnotation(OnItemClick.class);
                if (item != null) {
                    for (int id : item.value()) {
                        View v = finder.find(id);
                        // the view may wrap its AdapterView (a pull-to-refresh list): found by name
                        if (v != null) try {
                            v.getClass().getMethod("setOnItemClickListener", AdapterView.OnItemClickListener.class).invoke(v, new AdapterView.OnItemClickListener() {
                                public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
                                    call(method, handler, parent, view, position, rowId);
                                }
                            });
                        } catch (ReflectiveOperationException e) {
                            throw new RuntimeException(e);
                        }
                    }
                }
                OnCompoundButtonCheckedChange checked = method.getAnnotation(OnCompoundButtonCheckedChange.class);
                if (checked != null) {
                    for (int id : checked.value()) {
                        View v = finder.find(id);
                        if (v instanceof CompoundButton) ((CompoundButton) v).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                                call(method, handler, button, isChecked);
                            }
                        });
                    }
                }
                OnRadioGroupCheckedChange group = method.getAnnotation(OnRadioGroupCheckedChange.class);
                if (group != null) {
                    for (int id : group.value()) {
                        View v = finder.find(id);
                        if (v instanceof RadioGroup) ((RadioGroup) v).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                                call(method, handler, radioGroup, checkedId);
                            }
                        });
                    }
                }
            }
        }
    }

    private static void call(Method method, Object handler, Object... args) {
        try {
            method.invoke(handler, args);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) throw (RuntimeException) cause;
            throw new RuntimeException(cause);
        }
    }
}

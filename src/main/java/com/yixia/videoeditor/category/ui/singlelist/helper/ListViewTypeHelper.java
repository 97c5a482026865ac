/*
 * Maps bean classes to list view types and to render constructors for one ListAdapter. register
 * gives each bean class the next view type and keeps its render class's first public constructor.
 * getViewType looks the type up by the bean's exact runtime class. createRender calls the stored
 * constructor with the context, adapter and host held here. getViewTypeCount reports how many
 * classes are registered, which equals the number of distinct types handed out.
 */
package com.yixia.videoeditor.category.ui.singlelist.helper;

import android.content.Context;
import android.util.Log;
import android.util.Pair;
import android.widget.ListAdapter;

import com.yixia.videoeditor.category.ui.singlelist.ListTypeRender;
import com.yixia.videoeditor.category.ui.singlelist.SingleListCallBack;

import java.lang.reflect.Constructor;
import java.util.HashMap;

public class ListViewTypeHelper {

    private final Context context;
    private final ListAdapter adapter;
    private final SingleListCallBack host;
    HashMap<Class, Pair<Integer, Constructor>> typeMap;
    private int nextViewType;

    public ListViewTypeHelper(final Context context, final ListAdapter adapter,
            final SingleListCallBack host) {
        super();
        this.typeMap = new HashMap();
        this.nextViewType = 1;
        this.context = context;
        this.adapter = adapter;
        this.host = host;
    }

    public void register(final Class classType, final Class<? extends ListTypeRender> clsRender) {
        if (this.typeMap.containsKey(classType)) {
            throw new IllegalArgumentException(" already register bean " + classType);
        }
        Constructor<?>[] constructors = clsRender.getConstructors();
        // The stored type is nextViewType - 1, so registrations get 0, 1, 2 and so on. With three
        // classes registered, the types are 0, 1 and 2 and getViewTypeCount returns 3. The kept
        // constructor is index 0 of getConstructors, and createRender calls it with (Context, int,
        // int, ListAdapter, SingleListCallBack) arguments.
        this.typeMap.put(classType, new Pair(this.nextViewType - 1, constructors[0]));
        ++this.nextViewType;
    }

    public int getViewType(final Object bean) {
        // Lookup uses the exact runtime class, so a subclass of a registered bean class finds no
        // entry.
        final Pair obtainPair = this.typeMap.get(bean.getClass());
        if (obtainPair != null) {
            return (int) obtainPair.first;
        }
        // Unregistered classes get 0, the same value as the first registered class.
        return 0;
    }

    public ListTypeRender createRender(final Object bean) {
        ListTypeRender listTypeRender = null;
        final Pair<Integer, Constructor> constructorPair = this.typeMap.get(bean.getClass());
        try {
            // Arguments follow the renders' constructor order: context, the stored view type, then
            // 0, then adapter and host.
            listTypeRender = (ListTypeRender) constructorPair.second
                    .newInstance(this.context, (int) constructorPair.first, 0, this.adapter,
                            this.host);
        } catch (Exception exception) {
            // An unregistered class leaves constructorPair null. The resulting exception is caught
            // here along with reflection failures, so the method logs and returns null instead of
            // throwing.
            exception.printStackTrace();
            Log.e("ListViewTypeHelper", "cant find " + bean.getClass() + " 's render");
        }
        return listTypeRender;
    }

    public int getViewTypeCount() {
        return this.typeMap.size();
    }
}

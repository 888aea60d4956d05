package com.anchorfree.hydrasdk;

import android.content.res.Resources;

public class ResourceUtils {
    /**
     * The id of the resource of that type and name in the package, or 0 when there is none.
     */
    public static int getResourceId(Resources resources, String packageName, String type, String name) {
        return resources.getIdentifier(name, type, packageName);
    }

    public static int getIdentifier(Resources resources, String packageName, String type, String name) {
        return getResourceId(resources, packageName, type, name);
    }
}

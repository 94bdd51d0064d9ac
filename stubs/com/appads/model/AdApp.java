// Stand-in for the cross-promotion ad service's model (the service is not rebuilt here): one app on offer.
package com.appads.model;

public class AdApp {
    private final String id, name, shortDescription, icon, banner, packageName;

    public AdApp(String id, String name, String shortDescription, String icon, String banner, String packageName) {
        this.id = id;
        this.name = name;
        this.shortDescription = shortDescription;
        this.icon = icon;
        this.banner = banner;
        this.packageName = packageName;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public String getIcon() {
        return icon;
    }

    public String getBanner() {
        return banner;
    }

    public String getPackageName() {
        return packageName;
    }
}

// Stand-in for the Baidu location SDK's point of interest (not served by any registry): a name.
package com.baidu.location;

public final class Poi {
    private final String name;

    public Poi(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}

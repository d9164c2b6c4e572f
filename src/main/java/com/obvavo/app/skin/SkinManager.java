/*
 * Registry of skin components by integer id; BAIXARIA_COMPONENT_ID takes the counter's first value
 * 1, while TECLADO_COMPONENT_ID has no initializer and starts at 0.
 */
package com.obvavo.app.skin;

import java.util.HashMap;

public class SkinManager {

    private static int gen = 1;

    public static int BAIXARIA_COMPONENT_ID = gen++;
    public static int TECLADO_COMPONENT_ID;

    public HashMap<Integer, SkinComponent> mapComponents;

    /**
     * HashMap.get returns null for an id with no entry.
     */
    public SkinComponent getComponent(int componentId) { return mapComponents.get(componentId); }

}

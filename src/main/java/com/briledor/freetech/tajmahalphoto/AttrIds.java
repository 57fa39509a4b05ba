/*
 * Holds a single-entry attribute id array as a public constant.
 */
package com.briledor.freetech.tajmahalphoto;

public final class AttrIds {

    public static final int[] themeAttrs = new int[]{
            2130903237
    };
}

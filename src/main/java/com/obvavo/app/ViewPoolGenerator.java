/*
 * Fixes PoolGenerator's element type to View and passes both constructor arguments straight to it.
 */
package com.obvavo.app;

import android.view.View;

public abstract class ViewPoolGenerator extends PoolGenerator<View> {

    public ViewPoolGenerator(int tamanhoInicial, boolean tamanhoFixo) {
        super(tamanhoInicial, tamanhoFixo);
    }

}

package com.telletia.infra.ui.components;

import android.graphics.Matrix;

/**
 * Fills the matrix a component draws its bitmap with, replacing the default placement.
 */
public interface MatrixRenderer {

	public void render(Matrix matrix, UIComponent component, boolean filterBitmap);
}

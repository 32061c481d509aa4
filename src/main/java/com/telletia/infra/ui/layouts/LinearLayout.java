package com.telletia.infra.ui.layouts;

import com.telletia.infra.ui.components.Group;
import com.telletia.infra.ui.components.UIComponent;

/**
 * Canvas layout: places a group's children in one row from the group's left edge, gap pixels
 * apart, each centred on the group's height.
 */
public class LinearLayout {

	private float gap;

	public LinearLayout(float gap) {
		this.gap = gap;
	}

	public void arrange(Group group) {
		float x = group.rect.x;
		for (int i = 0; i < group.numOfChildren(); i++) {
			UIComponent child = group.getChildAt(i);
			child.moveToPoint(x, group.rect.y + (group.rect.height - child.rect.height) / 2f);
			x += child.rect.width + gap;
		}
	}
}

/*
 * Keeps child components in a list whose order is the draw order and whose reverse is the touch
 * order. Each child's parent field is kept in step, so a component belongs to one group at a time.
 * Moves and scales go to the group's rect first and are then repeated on each child, by the same
 * offset or by the same factor. Drawing, touch handling and disposal iterate over a copy of the
 * list, so children can be added or removed during those passes.
 */
package com.telletia.infra.ui.components;

import android.graphics.Canvas;

import com.telletia.infra.events.uievents.TouchEvent;
import com.telletia.infra.ui.components.canvas.GameGenView;
import com.telletia.infra.ui.geom.Rectangle;
import com.telletia.infra.ui.layouts.LinearLayout;

import java.util.ArrayList;

/**
 * Container of components. Children are drawn in insertion order, touches go to them topmost
 * first until one consumes it, then to the group itself. Moving or scaling the group moves and
 * scales the children with it.
 */
public class Group extends UIComponent {

	protected final ArrayList<UIComponent> children = new ArrayList<UIComponent>();
	private LinearLayout layout;

	public Group(GameGenView gameView) {
		super(gameView);
	}

	public void addChild(UIComponent child) {
		if (child == null || children.contains(child))
			return;
		// A child that belongs to another group is removed from it first, so it never has two
		// parents.
		if (child.parent != null && child.parent != this)
			child.parent.removeChild(child);
		children.add(child);
		child.parent = this;
	}

	public void removeChild(UIComponent child) {
		if (children.remove(child))
			child.parent = null;
	}

	public void removeChildAt(int index) {
		// ArrayList.remove(int) throws IndexOutOfBoundsException for an index outside 0..size-1.
		UIComponent child = children.remove(index);
		if (child != null)
			child.parent = null;
	}

	public int numOfChildren() {
		return children.size();
	}

	public UIComponent getChildAt(int index) {
		return children.get(index);
	}

	/**
	 * Moving the child to the end of the list draws it last, on top, and gives it the first chance
	 * at touches.
	 */
	public void bringToFront(UIComponent child) {
		if (children.remove(child))
			children.add(child);
	}

	public void setLayout(LinearLayout layout) {
		this.layout = layout;
		validateLayout();
	}

	public void validateLayout() {
		if (layout != null)
			layout.arrange(this);
	}

	private UIComponent[] snapshot() {
		return children.toArray(new UIComponent[children.size()]);
	}

	@Override
	protected void executeDraw(Canvas canvas, Rectangle clip) {
		for (UIComponent child : snapshot())
			child.onDraw(canvas, clip);
	}

	@Override
	public boolean onTouch(TouchEvent event) {
		if (!isVisible)
			return false;
		UIComponent[] list = snapshot();
		for (int i = list.length - 1; i >= 0; i--) {
			// The parent check skips a child that an earlier handler removed during this same
			// touch, since the copied array still lists it.
			if (list[i].parent == this && list[i].onTouch(event))
				return true;
		}
		return super.onTouch(event);
	}

	@Override
	public void moveToPoint(float x, float y) {
		// The offset is taken before super.moveToPoint changes rect, and the children are shifted
		// only when the group actually moved.
		float dx = x - rect.x;
		float dy = y - rect.y;
		super.moveToPoint(x, y);
		if (dx != 0 || dy != 0) {
			for (UIComponent child : snapshot())
				child.moveToPoint(child.rect.x + dx, child.rect.y + dy);
		}
	}

	@Override
	public void scale(float scaleX, float scaleY) {
		// Each factor is the new scale over the current one, or 1 when the current scale is 0.
		// Example: a group at ratio 1 scaled to 2 gives fx = 2, so a child 10 px right of the
		// group's corner moves to 20 px and its own ratio doubles.
		float fx = xRatio != 0 ? scaleX / xRatio : 1;
		float fy = yRatio != 0 ? scaleY / yRatio : 1;
		super.scale(scaleX, scaleY);
		for (UIComponent child : snapshot()) {
			child.moveToPoint(rect.x + (child.rect.x - rect.x) * fx, rect.y + (child.rect.y - rect.y) * fy);
			child.scale(child.getxRatio() * fx, child.getyRatio() * fy);
		}
	}

	@Override
	public void onDispose() {
		for (UIComponent child : snapshot())
			child.onDispose();
		children.clear();
		super.onDispose();
	}
}

/*
 * Keeps a map from page position to the view shown there, filled by the adapter, and on every
 * scroll frame looks up the page at the scroll position and the one after it. For any effect other
 * than Standard it sets rotation, scale, pivot, translation or visibility on those two views
 * before letting ViewPager finish the scroll.
 */
package com.hs.weimob.face;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashMap;

/**
 * A ViewPager that moves its pages with a chosen transition while they are swiped. Standard is
 * the plain slide; the others turn, scale or fold the two pages in view. FacePageAdeapter tells
 * it which view is on which page.
 */
public class JazzyViewPager extends ViewPager {

	public enum TransitionEffect {
		Standard, Tablet, CubeIn, CubeOut, FlipVertical, FlipHorizontal, Stack, ZoomIn, ZoomOut, RotateUp, RotateDown, Accordion
	}

	private TransitionEffect effect = TransitionEffect.Standard;
	private HashMap<Integer, Object> objs = new HashMap<Integer, Object>();

	public JazzyViewPager(Context context) {
		super(context);
	}

	public JazzyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTransitionEffect(TransitionEffect effect) {
		this.effect = effect;
	}

	public void setObjectForPosition(Object obj, int position) {
		objs.put(Integer.valueOf(position), obj);
	}

	public View findViewFromObject(int position) {
		Object o = objs.get(Integer.valueOf(position));
		return o instanceof View ? (View) o : null;
	}

	@Override
	protected void onPageScrolled(int position, float offset, int offsetPixels) {
		// position is the left page of the pair in view and offset runs from 0 to 1; for the last
		// page, position+1 has no entry, so right is null and is skipped.
		View left = findViewFromObject(position);
		View right = findViewFromObject(position + 1);
		if (effect != TransitionEffect.Standard) {
			if (left != null) {
				transform(left, -offset, offsetPixels);
			}
			if (right != null) {
				// At offset 0.25 the left page gets f = -0.25 and the right 0.75; with width 400
				// and offsetPixels 100 the right page's shift is -300.
				transform(right, 1 - offset, offsetPixels - getWidth());
			}
		}
		super.onPageScrolled(position, offset, offsetPixels);
	}

	/**
	 * Places one page; f is its distance from the centre in pages (-1..1), shift its scroll
	 * distance in pixels.
	 */
	private void transform(View v, float f, int shift) {
		float w = v.getWidth(), h = v.getHeight();
		// Pivots go back to the centre on every call because several effects move them to an edge;
		// without this reset, a pivot from an earlier frame would stay.
		v.setPivotX(w / 2);
		v.setPivotY(h / 2);
		switch (effect) {
		case Tablet:
			v.setRotationY(30 * f);
			break;
		case CubeIn:
			// Hinges each page on the seam between the two: the left page (f < 0) pivots on its
			// right edge and the right page on its left.
			v.setPivotX(f < 0 ? w : 0);
			v.setRotationY(-90 * f);
			break;
		case CubeOut:
			v.setPivotX(f < 0 ? w : 0);
			v.setRotationY(90 * f);
			break;
		case FlipVertical:
			v.setRotationX(180 * f);
			v.setTranslationX(shift);
			v.setVisibility(Math.abs(f) > 0.5f ? View.INVISIBLE : View.VISIBLE);
			break;
		case FlipHorizontal:
			v.setRotationY(180 * f);
			v.setTranslationX(shift);
			v.setVisibility(Math.abs(f) > 0.5f ? View.INVISIBLE : View.VISIBLE);
			break;
		case Stack:
			// Only the incoming right page is pinned and scaled: at f = 0.75 it is at 0.625 size
			// and grows to full size as f falls to 0, while the left page slides off normally.
			if (f > 0) {
				v.setTranslationX(shift);
				v.setScaleX(1 - 0.5f * f);
				v.setScaleY(1 - 0.5f * f);
			}
			break;
		case ZoomIn:
			v.setScaleX(1 - 0.5f * Math.abs(f));
			v.setScaleY(1 - 0.5f * Math.abs(f));
			break;
		case ZoomOut:
			v.setScaleX(1 + 0.5f * Math.abs(f));
			v.setScaleY(1 + 0.5f * Math.abs(f));
			break;
		case RotateUp:
			v.setPivotY(0);
			v.setRotation(-15 * f);
			break;
		case RotateDown:
			v.setPivotY(h);
			v.setRotation(15 * f);
			break;
		case Accordion:
			v.setPivotX(f < 0 ? w : 0);
			v.setScaleX(1 - Math.abs(f));
			break;
		default:
			break;
		}
	}
}

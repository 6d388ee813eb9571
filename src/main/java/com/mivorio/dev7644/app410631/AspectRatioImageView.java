/*
 * Sizes an image view so it follows its drawable's aspect ratio, optionally capped by the size of
 * a chosen ancestor. The constructor reads the fit flags, two ratios and an ancestor id once.
 * onMeasure subtracts padding from the offered space and may shrink that space to the ancestor's
 * size times the ratios. It then rewrites one or both measure specs from the drawable's intrinsic
 * size before handing them to ImageView.
 */
package com.mivorio.dev7644.app410631;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

public class AspectRatioImageView extends ImageView {
	private final boolean fitWidthRatio;
	private final boolean fitHeightRatio;
	private final double widthRatio;
	private final double heightRatio;
	private final int targetViewId;

	public AspectRatioImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public AspectRatioImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// Attribute 0 is a bit set: value 1 fits width, 2 fits height, and 3 fits both. The array
		// is recycled once every value has been read.
		TypedArray ta = context.obtainStyledAttributes(attrs, StyleableResources.AspectRatioStyleable.AspectRatioImageView, defStyle, 0);
		fitWidthRatio = (ta.getInt(0, 0) & 1) == 1;
		fitHeightRatio = (ta.getInt(0, 0) & 2) == 2;
		// -1 means no ancestor is targeted, which onMeasure tests before searching.
		targetViewId = ta.getResourceId(2, -1);
		widthRatio = ta.getFloat(3, 1.0F);
		heightRatio = ta.getFloat(1, 1.0F);
		ta.recycle();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		MeasureSpec.getMode(widthMeasureSpec);
		MeasureSpec.getMode(heightMeasureSpec);
		MeasureSpec.getSize(widthMeasureSpec);
		MeasureSpec.getSize(heightMeasureSpec);
		int paddingHorizontal = getPaddingLeft() + getPaddingRight();
		int paddingVertical = getPaddingTop() + getPaddingBottom();
		double maxWidth = MeasureSpec.getSize(widthMeasureSpec) - paddingHorizontal;
		double maxHeight = MeasureSpec.getSize(heightMeasureSpec) - paddingVertical;
		// The ancestor search runs only when a target id is set and at least one ratio is not 1.0.
		// It walks up the parent chain and stops at the first matching id; if nothing matches, the
		// space is left as it was.
		if (targetViewId != -1 && (widthRatio != 1.0D || heightRatio != 1.0D)) {
			ViewParent parent = getParent();
			while (parent instanceof View) {
				View parentView = (View) parent;
				if (parentView.getId() == targetViewId) {
					ViewGroup.LayoutParams parentLayoutParams = parentView.getLayoutParams();
					if (parentLayoutParams != null) {
						// A positive layout-param size wins; otherwise the ancestor's last
						// measured size is used. For example, width 600 with ratio 0.5 and padding
						// 20 gives 280.
						double parentWidth = (parentLayoutParams.width > 0 ? parentLayoutParams.width : parentView
								.getMeasuredWidth())
								* widthRatio - paddingHorizontal;
						double parentHeight;
						if (parentLayoutParams.height > 0) {
							parentHeight = parentLayoutParams.height * heightRatio - paddingVertical;
						} else {
							parentHeight = parentView.getMeasuredHeight() * heightRatio - paddingVertical;
						}
						// The ancestor can only shrink the available space, and non-positive
						// results are ignored.
						if (parentWidth > 0.0D && maxWidth > parentWidth) {
							maxWidth = parentWidth;
						}
						if (parentHeight > 0.0D && maxHeight > parentHeight) {
							maxHeight = parentHeight;
						}
					}
					break;
				}
				parent = parentView.getParent();
			}
		}
		Drawable drawable = getDrawable();
		if (drawable != null) {
			double intrinsicWidth;
			double intrinsicHeight;
			if (fitWidthRatio && fitHeightRatio) {
				intrinsicWidth = drawable.getIntrinsicWidth();
				intrinsicHeight = drawable.getIntrinsicHeight();
				if (intrinsicWidth > 0.0D && intrinsicHeight > 0.0D) {
					double ratioX = maxWidth / intrinsicWidth;
					double ratioY = maxHeight / intrinsicHeight;
					// Takes the smaller scale so the image fits both bounds. For example, space
					// 300x400 and a 100x200 drawable give ratios 3 and 2, so the view is 200x400
					// plus padding. abs keeps the scaling non-negative when padding exceeds the
					// offered size.
					double scaling = Math.min(Math.abs(ratioX), Math.abs(ratioY));
					widthMeasureSpec = MeasureSpec.makeMeasureSpec(
							paddingHorizontal + (int) (0.5D + scaling * intrinsicWidth),
							1073741824);
					heightMeasureSpec = MeasureSpec.makeMeasureSpec(
							paddingVertical + (int) (0.5D + scaling * intrinsicHeight),
							1073741824);
				}
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			} else if (fitWidthRatio) {
				intrinsicWidth = drawable.getIntrinsicWidth();
				if (intrinsicWidth > 0.0D) {
					intrinsicHeight = drawable.getIntrinsicHeight();
					// Only the height spec is replaced. Adding 0.5 before the int cast rounds the
					// result: available width 300 and a 100x50 drawable give 150.5, so 150.
					double height = 0.5D + maxWidth * intrinsicHeight / intrinsicWidth;
					heightMeasureSpec = MeasureSpec.makeMeasureSpec(
							paddingVertical + (int) height,
							1073741824);
					super.onMeasure(widthMeasureSpec, heightMeasureSpec);
				} else {
					super.onMeasure(widthMeasureSpec, heightMeasureSpec);
				}
			} else if (fitHeightRatio) {
				intrinsicHeight = drawable.getIntrinsicHeight();
				if (intrinsicHeight > 0.0D) {
					intrinsicWidth = drawable.getIntrinsicWidth();
					// Mirrors the width case: the width spec comes from the available height and
					// the drawable's width-to-height ratio, and the height spec is kept.
					double width = 0.5D + maxHeight * intrinsicWidth / intrinsicHeight;
					widthMeasureSpec = MeasureSpec.makeMeasureSpec(
							paddingHorizontal + (int) width,
							1073741824);
					super.onMeasure(widthMeasureSpec, heightMeasureSpec);
				} else {
					super.onMeasure(widthMeasureSpec, heightMeasureSpec);
				}
			} else {
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			}
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}

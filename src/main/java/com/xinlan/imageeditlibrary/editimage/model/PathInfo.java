/*
 * Pairs a stroke's Path with the Paint it was drawn with, so a drawing view can replay each stroke
 * in its own style.
 */
package com.xinlan.imageeditlibrary.editimage.model;

import android.graphics.Paint;
import android.graphics.Path;

public class PathInfo
{
	private Path m_path;
	private Paint m_paint;
	
	public Path getpath()
	{
		return m_path;
	}

	public void setpath(Path path)
	{
		this.m_path = path;
	}
	
	public Paint getpaint()
	{
		return m_paint;
	}

	public void setpaint(Paint paint)
	{
		this.m_paint = paint;
	}
	
}

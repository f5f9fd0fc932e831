package net.calmera.bookend.data;

/** 座標 */
public class Position
{
	private float _x;
	private float _y;

	public Position(float x, float y) { _x = x; _y = y; }
	public float getX() { return _x; }
	public float getY() { return _y; }
}

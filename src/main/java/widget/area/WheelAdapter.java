package widget.area;

/**
 * Package-private, so only widget.area can use it. Its items are plain strings rather than views.
 */
interface WheelAdapter{
	int getItemsCount();
	int getMaximumLength();
	String getItem(int index);
}

/*
 * Package-private contract supplying a wheel's item count, maximum length and item text by index.
 */
package widget.area;

interface WheelAdapter{
	int getItemsCount();
	int getMaximumLength();
	String getItem(int index);
}

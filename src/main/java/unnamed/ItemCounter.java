/*
 * Contract for reporting how many items exist and the width of each by position.
 */
package unnamed;

public interface ItemCounter {
    int getItemWidth(int position);
    int getItemCount();
}

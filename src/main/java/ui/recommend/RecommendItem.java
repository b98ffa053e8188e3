/*
 * Empty marker interface; it declares no methods for implementers to supply.
 */
package ui.recommend;

public interface RecommendItem {
}

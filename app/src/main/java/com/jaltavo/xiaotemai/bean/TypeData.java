/*
 * Holds one selectable entry: a selected flag, a type string, an optional time string, and a
 * nested OrderData with its own selected flag.
 */
package com.jaltavo.xiaotemai.bean;

public class TypeData {
    private boolean selected;
    private String type;
    /**
     * The OrderData is created with the object, before either constructor body runs. That lets the
     * three-argument constructor set its flag, and getOrder stays non-null unless setOrder(null)
     * is called.
     */
    private OrderData order = new OrderData();
    private String time;

    public TypeData(boolean selected, boolean orderSelected, String type) {
        this.selected = selected;
        this.order.setSelected(orderSelected);
        this.type = type;
    }

    /**
     * Leaves order.selected false and time null.
     */
    public TypeData(boolean selected, String type) {
        this.selected = selected;
        this.type = type;
    }

    public OrderData getOrder() {
        return order;
    }

    public boolean isSelected() {
        return selected;
    }

    public String getTime() {
        return time;
    }

    public String getType() {
        return type;
    }

    public void setOrder(OrderData order) {
        this.order = order;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setType(String type) {
        this.type = type;
    }

    public static class OrderData {
        private boolean selected;

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }
}

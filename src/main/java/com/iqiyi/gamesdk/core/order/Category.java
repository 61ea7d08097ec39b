/*
 * Describes one payment option in a tree of options: each node has display text, a price, a remark
 * that chooses how it pays, and optional children with a back link to the parent. containsCategory
 * decides whether the option applies to a given numeric category, and isDlink tells whether it
 * pays outside the app. All state is set through setters; quantity, limit and ratio start at 0, 0
 * and 1.
 */
package com.iqiyi.gamesdk.core.order;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

public class Category implements Serializable {

    private String title;
    private String url;
    private String categories;
    private String icon;
    private String description;
    private String price;
    private String tag;
    private String type;
    private List<Category> children;
    private boolean selected;
    private String remark;
    private boolean enabled;
    /**
     * Parent and children point at each other, so serializing one node also writes every node it
     * reaches through these links.
     */
    private Category parent;
    private String mode;

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    private int quantity = 0;



    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    private int limit = 0;

    public float getRatio() {
        return ratio;
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
    }

    private float ratio = 1;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCategories() {
        return categories;
    }

    public void setCategories(String categories) {
        this.categories = categories;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<Category> getChildren() {
        return children;
    }

    public void setChildren(List<Category> children) {
        this.children = children;
    }

    public void setSelected(boolean selected){
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * The remark holds the channel's open type. Only "client_plugin" pays in the app; the other
     * channels that are not cards pay through a WAP page, as in the payment centre.
     */
    public boolean isDlink() {
        // A null remark is not equal to "client_plugin", so a channel with no remark also counts
        // as a link channel.
        return !"client_plugin".equals(remark);
    }

    /**
     * Returns false when the category list is null or empty; when mode is "1" it matches i against
     * the comma-separated numbers, and for any other mode, null included, it accepts every
     * category. For example, categories "1,3,5" with mode "1" gives true for 3 and false for 4.
     */
    public boolean containsCategory(int i) {
        if(TextUtils.isEmpty(categories)){
            return false;
        }
        if("1".equals(mode)){
            String[] cs = categories.split(",");
            for(String c : cs){
                // An entry that is not a plain integer, such as " 3" with a space or the empty
                // piece between ",,", throws here and is skipped, so the scan goes on with the
                // next entry.
                try{
                    boolean equals = (Integer.parseInt(c) == i);
                    if(equals){
                        return true;
                    }
                }catch (NumberFormatException e){
                    e.printStackTrace();
                }
            }
            return false;
        }else{
            return true;
        }
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }


    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setParent(Category parent) {
        this.parent = parent;
    }

    public Category getParent() {
        return parent;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }
}

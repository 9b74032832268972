/*
 * Plain record of an attribute's id, order, name, type, label and active state.
 */
package app.model;

public class Attribute extends BaseModel {

    public int id, order;
    public String name, type, label;
    public boolean active;

}

/*
 * Something that can be given a VisualList and hand it back.
 */
package renvaza;

public interface VisualListStore {
    void setVisualList(VisualList vis);
    VisualList getVisualList();
}

package com.selnotro.atwork.infrastructure.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A node of an organization tree: a unit or an employee. The tree screen keeps its expand, load
 * and select state on the nodes.
 */
public abstract class ContactModel {

    public enum ContactType {
        Organization, Employee
    }

    @SerializedName("id")
    public String id;

    @SerializedName("name")
    public String name;

    /** Depth below the organization's root (0). */
    @SerializedName("level")
    public int level;

    public transient boolean expand = false;

    public transient boolean loaded = false;

    public transient boolean selected = false;

    /** Shown at the top of the tree (a root or a root's child). */
    public transient boolean top = false;

    public abstract ContactType type();

    /** The node's children in display order: units first, then employees. */
    public abstract List<? extends ContactModel> subContactModel();

    /** The number shown beside the node (a unit's head count). */
    public abstract int num();

    public void select() {
        selected = !selected;
    }
}

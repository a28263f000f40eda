/*
 * Pairs a numeric id with a name. Both are set once in the constructor and only read afterwards.
 */
package com.ixsalia.db.entity;

public class IdNameEntity {

    private long id;
    private String name;

    public IdNameEntity(long id, String name) {
        this.id = id;
        this.name = name;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}

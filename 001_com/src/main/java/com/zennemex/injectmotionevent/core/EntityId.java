package com.zennemex.injectmotionevent.core;

import java.util.Objects;

public class EntityId {
    private long id;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        EntityId entityId = (EntityId) o;
        return id == entityId.id;
    }

    public int hashCode() {
        return Objects.hash(id);
    }

}

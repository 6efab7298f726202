// Stand-in of the Paper 1.21 API (not the real one): only what DragonBuff calls.
package org.bukkit.persistence;

import standin.server.DataType;

public interface PersistentDataType<P, C> {
    PersistentDataType<Byte, Byte> BYTE = new DataType<>("byte", Byte.class, Byte.class);
    PersistentDataType<Integer, Integer> INTEGER = new DataType<>("int", Integer.class, Integer.class);
    PersistentDataType<Long, Long> LONG = new DataType<>("long", Long.class, Long.class);
    PersistentDataType<Double, Double> DOUBLE = new DataType<>("double", Double.class, Double.class);
    PersistentDataType<String, String> STRING = new DataType<>("string", String.class, String.class);
    PersistentDataType<Byte, Boolean> BOOLEAN = new DataType<>("boolean", Byte.class, Boolean.class);

    Class<P> getPrimitiveType();
    Class<C> getComplexType();
}

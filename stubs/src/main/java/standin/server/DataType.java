// Stand-in host (not the real Paper server): the persistent data types the API names.
package standin.server;

import org.bukkit.persistence.PersistentDataType;

public record DataType<P, C>(String name, Class<P> getPrimitiveType, Class<C> getComplexType) implements PersistentDataType<P, C> {
}

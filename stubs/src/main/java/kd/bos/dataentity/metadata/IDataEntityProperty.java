/*
 * Stand-in for the host platform's property metadata: the property's name.
 */
package kd.bos.dataentity.metadata;

@FunctionalInterface
public interface IDataEntityProperty {

    String getName();
}

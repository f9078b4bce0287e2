/*
 * Contract for building an instance of Type from a name string.
 */
package ww.factory;

public interface IFactory<Type> {
	/**
	 * 创建对象
	 * */
    public Type newObject(String objName);
}

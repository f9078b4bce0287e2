/*
 * Creates objects from fully qualified class names by reflection and caches one object per name in
 * each factory instance. On a cache miss, createObject asks the subclass's instance() factory to
 * build the object through newObject.
 */
package ww.factory;

import java.util.HashMap;

import ww.jcommon.datatype.JCString;
import ww.jcommon.helperobjects.ArgumentHelper;
import ww.logging.LogWrapper;

public abstract class FactoryBase<TInterface> implements IFactory<TInterface>
{
   private final static LogWrapper  logger = new LogWrapper();

   /**
    * 获取工厂方法的单例模式
    */
   public abstract FactoryBase instance();

   /**
    * Static, so one monitor serializes createObject across every factory subclass and instance.
    */
   private static Object      lock = new Object();
   protected HashMap<String, TInterface> Dic  = new HashMap<String, TInterface>(); //每个实例单独的一个缓存池

   /**
    * 创建对象
    * */
   @SuppressWarnings("unchecked")
   public TInterface createObject(String objName){
	   synchronized(lock){
		   if(!Dic.containsKey(objName)){
			   Object newInstance = instance().newObject(objName);
			   Dic.put(objName, (TInterface) newInstance);
		   }
		   return Dic.get(objName);
	   }
   }

   /**
    * 创建对象
    * */
   @Override
   public TInterface newObject(String objName)
   {
      ArgumentHelper.assertNotNullOrEmpty(objName);
      Object provider = null;
      try {
         // Needs a public no-argument constructor. Any failure is logged and null is returned, and
         // createObject stores that null in its cache as well.
         provider = Class.forName(objName).newInstance();
      } catch (Exception e) {
         logger.error(JCString.format("{0}类不存在,或类的访问级别非public，请检查代码及相关包名。", objName));
      }
      return (TInterface)provider;
   }

}

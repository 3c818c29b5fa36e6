package host;

import android.content.Context;

import com.facebook.react.NativeModuleRegistryBuilder;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.NativeModuleRegistry;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.queue.ReactQueueConfigurationImpl;
import com.facebook.react.bridge.queue.ReactQueueConfigurationSpec;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * Host stand-in for React Native's JS bridge (CatalystInstance), which needs the native JS engine.
 * It builds the native-module registry from the instance manager's packages as React Native does,
 * hands modules out by name as JavaScript asks for them, and records each call JavaScript modules
 * receive from the app (such as emitted events) as "method arg0 arg1 …".
 */
public final class JsBridge implements InvocationHandler {

  public final ReactApplicationContext context;
  public final NativeModuleRegistry registry;
  public final List<String> calls = new ArrayList<>();
  private final ReactQueueConfigurationImpl queues = ReactQueueConfigurationImpl.create(
      ReactQueueConfigurationSpec.createDefault(), e -> { throw new RuntimeException(e); });

  public JsBridge(ReactInstanceManager manager, Context application) {
    context = new ReactApplicationContext(application);
    NativeModuleRegistryBuilder builder = new NativeModuleRegistryBuilder(context, manager);
    for (ReactPackage reactPackage : manager.getPackages()) {
      builder.processPackage(reactPackage);
    }
    registry = builder.build();
    context.initializeWithInstance((CatalystInstance) Proxy.newProxyInstance(
        getClass().getClassLoader(), new Class<?>[] {CatalystInstance.class}, this));
  }

  @SuppressWarnings("unchecked")
  public <T extends NativeModule> T module(String name) {
    return (T) registry.getModule(name);
  }

  @Override
  public Object invoke(Object proxy, Method method, Object[] args) {
    switch (method.getName()) {
      case "getReactQueueConfiguration":
        return queues;
      case "getNativeModule":
        return args[0] instanceof String
            ? registry.getModule((String) args[0]) : registry.getModule((Class) args[0]);
      case "getJSModule":
        Class<?> module = (Class<?>) args[0];
        return Proxy.newProxyInstance(module.getClassLoader(), new Class<?>[] {module},
            (p, m, a) -> {
              StringBuilder call = new StringBuilder(m.getName());
              for (Object arg : a) {
                call.append(' ').append(arg);
              }
              calls.add(call.toString());
              return null;
            });
      default:
        // Every other CatalystInstance method does nothing here: ones returning boolean, such as
        // isDestroyed, answer false and the rest return null, whereas React Native's instance runs
        // them against the JS engine.
        return method.getReturnType() == boolean.class ? false : null;
    }
  }
}

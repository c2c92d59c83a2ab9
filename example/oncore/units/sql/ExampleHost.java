package oncore.units.sql;

import com.toolsonair.core.workflow.model.Port;
import com.toolsonair.core.workflow.model.Unit;
import com.toolsonair.core.workflow.model.UnitPluginImpl;
import com.toolsonair.core.workflow.model.port.index.IndexPort;
import com.toolsonair.core.workflow.model.unit.exposing.ExposedUnitFunction;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;

/**
 * Example that plays the workflow host for the SQL Database unit. It reads host actions from
 * standard input, one a line: "set <port uid> <value>", "run", "call <function uid> <arguments>".
 */
public class ExampleHost {

    final SqlDatabaseUnit unit = new SqlDatabaseUnit();

    /**
     * Creates the unit's annotated port fields and registers them under their uids, as the host
     * does, then lets the unit set them up.
     */
    public ExampleHost() throws ReflectiveOperationException {
        for (Field field : SqlDatabaseUnit.class.getFields()) {
            for (Annotation param : field.getAnnotations()) {
                Object uid = attribute(param, "uid");
                if (uid != null) {
                    Port<?> port = (Port<?>) field.getType().getConstructor().newInstance();
                    if (Boolean.TRUE.equals(attribute(param, "isInput"))) {
                        port.inputOf = this.unit;
                    }
                    field.set(this.unit, port);
                    this.unit.ports.put((String) uid, port);
                }
            }
        }
        this.unit.setupPorts();
    }

    /**
     * The annotation's attribute of that name, or null where it has none.
     */
    private static Object attribute(Annotation annotation, String name) throws ReflectiveOperationException {
        try {
            return annotation.annotationType().getMethod(name).invoke(annotation);
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    void set(String uid, String value) {
        Port<?> port = this.unit.getPortWithId(uid);
        port.setValue(port instanceof IndexPort ? Integer.valueOf(value) : value);
    }

    /**
     * Calls the exposed function with that uid, handing it a unit with one port for each port
     * annotation of the method. Arguments split on spaces, the last parameter taking the rest.
     */
    Unit call(String uid, String arguments) throws ReflectiveOperationException {
        for (Method method : SqlDatabaseUnit.class.getMethods()) {
            ExposedUnitFunction function = method.getAnnotation(ExposedUnitFunction.class);
            if (function != null && function.uid().equals(uid)) {
                Unit caller = new Unit();
                for (Annotation param : method.getAnnotations()) {
                    Object portUid = attribute(param, "uid");
                    if (param != function && portUid != null) {
                        caller.ports.put((String) portUid, new Port<>());
                    }
                }
                Object[] values = new Object[method.getParameterCount()];
                Arrays.fill(values, "");
                values[0] = caller;
                if (values.length > 1) {
                    String[] words = arguments.split(" ", values.length - 1);
                    System.arraycopy(words, 0, values, 1, words.length);
                }
                method.invoke(this.unit, values);
                return caller;
            }
        }
        throw new NoSuchMethodException("no function " + uid);
    }

    private void printStatus() {
        System.out.println("Status: " + this.unit.outputStatus.getValue() + ", Error Message: " + this.unit.outputError.get());
    }

    public static void main(String[] args) throws Exception {
        ExampleHost host = new ExampleHost();
        UnitPluginImpl plugin = SqlDatabaseUnit.class.getAnnotation(UnitPluginImpl.class);
        System.out.println(plugin.name() + " " + plugin.version() + " " + Arrays.toString(host.unit.getCategories()));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            String[] words = line.split(" ", 3);
            String rest = words.length > 2 ? words[2] : "";
            if (words[0].equals("set")) {
                host.set(words[1], rest);
            } else if (words[0].equals("run")) {
                host.unit.execute(host.unit.getWorkflow());
                host.printStatus();
            } else if (words[0].equals("call")) {
                Unit caller = host.call(words[1], rest);
                caller.ports.forEach((uid, port) -> System.out.println(uid + ": " + port.getValue()));
                System.out.println("trigger: " + caller.trigger);
                host.printStatus();
            } else if (!line.isBlank()) {
                System.out.println("unknown action: " + line);
            }
        }
        host.unit.shutDown(host.unit.getWorkflow());
        host.printStatus();
    }
}

package branodor;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import robocode.RobotDeathEvent;
import robocode.ScannedRobotEvent;
import robocode.exception.DeathException;
import robocode.robotinterfaces.peer.IAdvancedRobotPeer;

/**
 * Hace de Robocode en las pruebas de las reglas: da a Jorgito un par (peer) que responde con los
 * valores fijados, anota las ordenes que recibe y le entrega los eventos como lo hace el motor.
 */
class Anfitrion implements InvocationHandler {
    final Map<String, Object> valores = new HashMap<>();  // Respuestas: getX, getTime, getOthers...
    final Map<String, Object> ordenes = new HashMap<>();  // Ultimo valor de cada orden: setFire...
    final Jorgito robot = new Jorgito();

    /**
     * Campo de 800x600 (diagonal 1000), el robot en (x, y) mirando al norte.
     */
    Anfitrion(int otros, double x, double y) {
        valores.put("getBattleFieldWidth", 800.0);
        valores.put("getBattleFieldHeight", 600.0);
        valores.put("getOthers", otros);
        valores.put("getX", x);
        valores.put("getY", y);
        robot.setPeer((IAdvancedRobotPeer) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {IAdvancedRobotPeer.class}, this));
        try {
            robot.run();
        } catch (DeathException e) {
            // Detenido en su primer execute(), como hace el motor al terminar la ronda
        }
    }

    public Object invoke(Object par, Method metodo, Object[] argumentos) {
        if (metodo.getName().equals("execute")) throw new DeathException();
        if (argumentos != null && argumentos.length == 1) ordenes.put(metodo.getName(), argumentos[0]);
        Object valor = valores.get(metodo.getName());
        Class<?> tipo = metodo.getReturnType();
        if (valor != null || !tipo.isPrimitive() || tipo == void.class) return valor;
        return tipo == boolean.class ? (Object) false : tipo == int.class ? (Object) 0 : tipo == long.class ? (Object) 0L : 0.0;
    }

    /**
     * Entrega un ScannedRobotEvent en el tick dado y borra las ordenes anteriores.
     */
    void escanear(long tiempo, String nombre, double energia, double rumbo, double distancia,
            double orientacion, double velocidad) {
        valores.put("getTime", tiempo);
        ordenes.clear();
        robot.onScannedRobot(new ScannedRobotEvent(nombre, energia, rumbo, distancia, orientacion, velocidad, false));
    }

    void muerte(String nombre) {
        ordenes.clear();
        robot.onRobotDeath(new RobotDeathEvent(nombre));
    }

    double orden(String nombre) {
        return (Double) ordenes.getOrDefault(nombre, Double.NaN);
    }
}

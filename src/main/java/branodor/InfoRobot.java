package branodor;

import robocode.ScannedRobotEvent;
import robocode.util.Utils;

/**
 * Guarda informacion de un robot enemigo de la ronda actual.
 */
public class InfoRobot {
    public static final int MOVIMIENTO_LINEAL = 0;
    public static final int MOVIMIENTO_CIRCULAR = 1;
    public static final int MOVIMIENTO_INDETERMINADO = 2;
    private static final int DATOS_MAXIMOS_GUARDADOS = 100;
    private static final int DATOS_UMBRAL_TIEMPO = 1; // Maxima diferencia entre
            // el tiempo del ultimo evento registrado y el anterior
    public DatoRobot[] datos = new DatoRobot[DATOS_MAXIMOS_GUARDADOS];
    private int datosGuardados = 0;
    public String nombre;

    /**
     * Agrega en el registro los datos de un nuevo evento y actualiza el nombre.
     */
    public void actualizar(ScannedRobotEvent e, long tiempo, double x_yo, double y_yo, double direccion_yo) {
        nombre = e.getName();

        // Desplaza los datos
        for (int i = DATOS_MAXIMOS_GUARDADOS - 1; i > 0; i--) {
            datos[i] = datos[i-1];
	    }

        // Calcula posicion
        double distanciaRobot = e.getDistance();
        double anguloRobot = Utils.normalRelativeAngle(direccion_yo + e.getBearingRadians());
        // Robocode headings run clockwise from north, so x takes the sine and y takes the cosine.
        double x = x_yo + distanciaRobot * Math.sin(anguloRobot);
        double y = y_yo + distanciaRobot * Math.cos(anguloRobot);

        // Agrega los datos mas recientes
        datos[0] = new DatoRobot(x, y, e.getHeadingRadians(), e.getEnergy(), e.getVelocity(), tiempo);
        // Counts the filled slots and stops at the array size, so the value stays between 0 and
        // 100.
        if (datosGuardados < DATOS_MAXIMOS_GUARDADOS) datosGuardados++;
    }

    /**
     * Determina el tipo de movimiento que sigue el robot.
     * @return Uno de los siguientes valores:
     *     InfoRobot.MOVIMIENTO_LINEAL
     *     InfoRobot.MOVIMIENTO_CIRCULAR
     *     InfoRobot.MOVIMIENTO_INDETERMINADO
     */
    public int tipoMovimiento() {
        // Only two readings at most one tick apart are compared. An older gap could hide turns
        // made in between.
        if (datosGuardados < 2 || Math.abs(datos[0].t - datos[1].t) > DATOS_UMBRAL_TIEMPO) {
            // No hay suficientes datos disponibles o el umbral de tiempo fue superado
            return MOVIMIENTO_INDETERMINADO;
        } else {
            // Exact equality, so any change in heading at all counts as circular.
            if (datos[0].orientacion == datos[1].orientacion) {
                return MOVIMIENTO_LINEAL;
            } else {
                return MOVIMIENTO_CIRCULAR;
            }
        }
    }
}

package branodor;

/**
 * Guarda los datos de un robot enemigo registrados en un evento.
 */
public class DatoRobot {
    public double x;           // Posicion absoluta en el eje x
    public double y;           // Posicion absoluta en el eje y
    public double orientacion; // Orientacion en radianes
    public double energia;
    public double velocidad;
    public long t;             // Tiempo del evento en ticks

    public DatoRobot(double x, double y, double orientacion, double energia, double velocidad, long t) {
        this.x = x;
        this.y = y;
        this.orientacion = orientacion;
        this.energia = energia;
        this.velocidad = velocidad;
        this.t = t;
    }
}

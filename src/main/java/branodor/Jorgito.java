package branodor;

import java.awt.Color;
import java.util.HashMap;

import robocode.AdvancedRobot;
import robocode.RobotDeathEvent;
import robocode.Rules;
import robocode.ScannedRobotEvent;
import robocode.util.Utils;

public class Jorgito extends AdvancedRobot {
    private double MAPA_DIAGONAL; // Diagonal del campo de batalla

    // Constantes para el radar
    private static final double RADAR_FACTOR_BLOQUEO = 2.0;       // Factor del giro del radar en modo Lock-on
    private static final double RADAR_UMBRAL_CALOR = 0.3;         // Temp.maxima del arma para bloquear el radar

    private static final int RADAR_POSICION_GIRO = 0;             // Radar girando
    private static final int RADAR_POSICION_BLOQUEO = 1;          // Radar en modo Lock-on
    private static final int RADAR_GIRO_HORARIO = 1;              // Giro hacia la derecha
    private static final int RADAR_GIRO_ANTIHORARIO = -1;         // Giro hacia la izquierda

    // Informacion sobre el radar
    private int radarPosicion;                              // Posicion del radar: giro o bloqueo
    private int radarSentidoGiro;                           // Sentido del giro: 1: derecha / -1: izquierda

    // Constantes para la seleccion de objetivo
    private static final long OBJETIVO_UMBRAL_TIEMPO = 30; // Tiempo en ticks en que el objetivo
                                // se mantiene fijo
    private static final double OBJETIVO_FACTOR_DISTANCIA = 1.0;
    private static final double OBJETIVO_FACTOR_INTERDISTANCIA = 2.5;
    private static final double OBJETIVO_FACTOR_ENERGIA = 1.5;

    private String enemigoFijado; // Objetivo fijado como blanco
    private long tiempoFijado; // Tiempo en el que fue fijado el blanco

    private HashMap enemigos = new HashMap(4);

    // Constantes para la seleccion de la potencia de disparo
    private static final double ARMA_POTENCIA_MAXIMA   = 3;
    private static final double ARMA_POTENCIA_MINIMA   = 0.1;
    private static final double ARMA_PENALIZACION_ENERGIA = 2.0;

    // Algoritmo de rectificacion
    private static final int ARMA_LIMITE_ITERACIONES = 5; // Limite de iteraciones
                                // para los algoritmos de rectificacion

    /**
     * Inicializa las variables del robot. Se llama al comenzar run().
     */
    private void inicializar() {
        // This is the longest possible distance on the field, so distance / MAPA_DIAGONAL stays
        // within 0..1.
        MAPA_DIAGONAL = Math.sqrt(Math.pow(getBattleFieldWidth(), 2) + Math.pow(getBattleFieldHeight(), 2));

        // Inicializa variables del radar
        radarPosicion = RADAR_POSICION_GIRO;
        radarSentidoGiro = RADAR_GIRO_HORARIO;
        // Lets radar, gun and body turn independently, so aiming the gun does not drag the radar
        // along.
        setAdjustRadarForGunTurn(true);
        setAdjustGunForRobotTurn(true);

        enemigoFijado = null;

        setColors(Color.black, Color.red, Color.orange);
    }

    /**
     * Calcula el angulo de rectificacion al fijar un blanco con MRU (movimiento rectilineo uniforme).
     * Nota: calcula el angulo asumiendo que el movimiento del enemigo es un MRU, dado que es mas sencillo.
     *
     * @param Objeto ScannedRobotEvent.
     * @param Potencia del disparo a realizarse.
     * @return Angulo de rectificacion.
     */
    private double anguloRectificacionMRU(ScannedRobotEvent e, double potencia_disparo) {
        double velocidad_disparo = Rules.getBulletSpeed(potencia_disparo);

        double angulo_delta = Math.PI + getHeadingRadians() + e.getBearingRadians() - e.getHeadingRadians();
        // The enemy's speed across the line of fire divided by the bullet speed. Example: velocity
        // 8 with power 3 gives a bullet speed of 20 - 3*3 = 11, and when sin(delta) = 1 the offset
        // is asin(8/11), about 0.81 rad.
        double angulo_rectificacion = Math.asin(e.getVelocity() * Math.sin(angulo_delta) / velocidad_disparo);

        return angulo_rectificacion;
    }

    /**
     * Calcula el angulo de rectificacion al fijar un blanco con MRUA (movimiento rectilineo uniformemente acelerado).
     * Si la aceleracion es 0, llama al algoritmo anguloRectificacionMRU.
     *
     * @param Objeto ScannedRobotEvent.
     * @param Potencia de la bala a disparar.
     * @return Angulo de rectificacion.
     */
    private double anguloRectificacionMRUA(ScannedRobotEvent e, double potencia_disparo) {
        // Obtiene los datos del enemigo
        InfoRobot enemigo = (InfoRobot) enemigos.get(e.getName());

        // Calcular la aceleracion del enemigo
        double aceleracion = (enemigo.datos[0].velocidad - enemigo.datos[1].velocidad)/(enemigo.datos[0].t - enemigo.datos[1].t);

        // Si la aceleracion es cero los calculos se realizan con MRU
        if (aceleracion == 0) {
            // An unchanged speed between the two newest readings gives the same result as the
            // constant-speed formula.
            return anguloRectificacionMRU(e, potencia_disparo);
        }

        double velocidad_disparo = Rules.getBulletSpeed(potencia_disparo);

        // Calcula mediante iteraciones sucesivas la posicion probable de impacto
        double tiempo_vuelo = e.getDistance()/velocidad_disparo;
        double x_futura = 1;
        double y_futura = 1;
        // Runs four refinements. Each one re-estimates the flight time from the predicted
        // position.
        for(int i = 1; i < ARMA_LIMITE_ITERACIONES; ++i) {
            // Calcula la posicion del enemigo con MRUA
            double recorrido = e.getVelocity() * tiempo_vuelo + 0.5 * aceleracion * Math.pow(tiempo_vuelo, 2);
            x_futura = enemigo.datos[0].x + recorrido * Math.sin(e.getHeadingRadians());
            y_futura = enemigo.datos[0].y + recorrido * Math.cos(e.getHeadingRadians());

            // Calcula la distancia al punto probable de impacto
            double distancia_futura = Math.sqrt(Math.pow(getX() - x_futura, 2) + Math.pow(getY() - y_futura, 2));

            // Calcula el tiempo futuro
            tiempo_vuelo = distancia_futura / velocidad_disparo;
        }

        // Calcula el angulo de la bala
        double angulo_delta = Math.PI + getHeadingRadians() + e.getBearingRadians() - e.getHeadingRadians();
        // Uses the speed the enemy is expected to have at impact, not its current speed. When that
        // speed across the line of fire outruns the bullet, the lead stays at its widest, 90 degrees.
        double angulo_rectificacion = Math.asin(Math.max(-1, Math.min(1, (aceleracion * tiempo_vuelo + e.getVelocity()) * Math.sin(angulo_delta) / velocidad_disparo)));

        return angulo_rectificacion;
    }

    /**
     * Calcula el angulo de rectificacion al fijar un blanco con MCU (movimiento circular uniforme) mediante
     * un algoritmo basado en iteraciones sucesivas.
     * En caso de que el enemigo no describa un movimiento circular (ya sea uniforme o no) se realizan los calculos
     * como si siguiera un MRUA, por lo que si el movimiento es 0 tambien recurre a anguloRectificacionMRU.
     *
     * @param Objeto ScannedRobotEvent.
     * @param Potencia del disparo a realizarse.
     * @return Angulo de rectificacion.
     */
    private double anguloRectificacionMCU(ScannedRobotEvent e, double potencia_disparo) {
        // Obtiene los datos del enemigo
        InfoRobot enemigo = (InfoRobot) enemigos.get(e.getName());

        // Calcular el angulo de giro entre los ultimos eventos
        double velocidad_giro = Utils.normalRelativeAngle(enemigo.datos[0].orientacion - enemigo.datos[1].orientacion)
                / (enemigo.datos[0].t - enemigo.datos[1].t);

        // Si el giro es cero solo se puede recurrir a la misma formula de rectificacion de MRUA
        if (velocidad_giro == 0) {
            // A zero turn rate would divide by zero in the circular formulas below, so the
            // straight-line model is used instead.
            return anguloRectificacionMRUA(e, potencia_disparo);
        }

        double velocidad_disparo = Rules.getBulletSpeed(potencia_disparo);

        // Calcula mediante iteraciones sucesivas la posicion probable de impacto
        double tiempo_vuelo = e.getDistance()/velocidad_disparo;
        double x_futura = 1;
        double y_futura = 1;
        for(int i = 1; i < ARMA_LIMITE_ITERACIONES; ++i) {
            // Calcula la posicion del enemigo con el movimiento circular
            x_futura = enemigo.datos[0].x + e.getVelocity() * (Math.cos(enemigo.datos[0].orientacion)
                    - Math.cos(enemigo.datos[0].orientacion+ velocidad_giro * tiempo_vuelo)) / velocidad_giro;
            y_futura = enemigo.datos[0].y + e.getVelocity() * (-Math.sin(enemigo.datos[0].orientacion)
                    + Math.sin(enemigo.datos[0].orientacion + velocidad_giro * tiempo_vuelo)) / velocidad_giro;

            // Calcula la distancia al punto probable de impacto
            double distancia_futura = Math.sqrt(Math.pow(getX() - x_futura, 2)
                    + Math.pow(getY() - y_futura, 2));

            // Calcula el tiempo aproximado de impacto
            tiempo_vuelo = distancia_futura / velocidad_disparo;
        }

        // Calcula la diferencia entre ese angulo y el que se encuentra el enemigo
        double angulo_ahora = getHeadingRadians() + e.getBearingRadians();
        // atan2(dx, dy) gives an absolute angle clockwise from north, matching getHeadingRadians.
        double angulo_final = Math.atan2(x_futura - getX(), y_futura - getY());

        // Not normalized here. The caller normalizes the sum before turning the gun.
        return (angulo_final - angulo_ahora);
    }

    /**
     * Normaliza el nivel de energia del robot
     *
     * @param Energia actual.
     * @return Nivel de energia entre 0 y 1.
     */
    private double normalizarEnergia(double energia) {
        // Energy above 100 is clamped to 1. For example, 50 becomes 0.5.
        if (energia > 100) return 1;
        return energia / 100;
    }

    /**
     * Calcula la potencia optima del disparo teniendo em cuenta la distancia al enemigo, la potencia
     * la diagonal del mapa y relacion de energia.
     *
     * @param Objeto ScannedRobotEvent.
     * @return Potencia del proyectil a disparar.
     */
    private double potenciaDisparo(ScannedRobotEvent e) {
        /* Factores:
            1: Distancia al enemigo (teniendo en cuenta la diagonal del mapa).
            2: Relacion de energia.
        */
        double potencia_disparo;
        double energia_normalizada  = normalizarEnergia(e.getEnergy());

        // Calcula la potencia en forma lineal
        double potencia_base = ARMA_POTENCIA_MAXIMA * (1 - (e.getDistance() / MAPA_DIAGONAL));
        // A weaker enemy gives a smaller penalty. Energy 50 gives 2 * 0.5^2 = 0.5, so the example
        // above fires at 1.0. Energy 100 gives no penalty.
        double penalizacion_energia = ARMA_PENALIZACION_ENERGIA * Math.pow((1 - energia_normalizada), 2);

        // Subtracting only when at least 0.1 would remain keeps the power from ever falling below
        // the minimum.
        if (potencia_base - ARMA_POTENCIA_MINIMA >= penalizacion_energia) {
            potencia_disparo = potencia_base - penalizacion_energia;
        } else {
            // Usar potencia minima de disparo
            potencia_disparo = ARMA_POTENCIA_MINIMA;
        }

        // Reduce la potencia a la justa para eliminar al enemigo
        if (e.getEnergy() < Rules.getBulletDamage(potencia_disparo)) {
            // Enough to finish the enemy with a little margin. At energy 2 this fires power 0.6,
            // which deals 2.4 damage.
            return e.getEnergy()/4 + 0.1;
        }

        return potencia_disparo;
    }


    /**
     * Selecciona el objetivo mas adecuado, teniendo en cuenta distancia y nivel de energia
     */
    private void seleccionarObjetivo() {
        // No target is chosen until every living enemy has been scanned at least once.
        if (enemigos.size() < getOthers()) {
            // Todavia hay enemigos que se deben descubrir
            enemigoFijado = null;
        }
        else if (enemigoFijado == null || getTime() - tiempoFijado >= OBJETIVO_UMBRAL_TIEMPO) {
            // Scores start at 0 and every term is subtracted. The highest score belongs to an
            // enemy that is near, close to the others and low on energy.
            double[] puntuaciones = new double[enemigos.size()];
            Object[] array_enemigos = enemigos.values().toArray();

            for(int i = 0; i < array_enemigos.length; ++i) {
                InfoRobot enemigo = (InfoRobot) array_enemigos[i];

                // Calcula la distancia
                double distancia = Math.sqrt(Math.pow(enemigo.datos[0].x - getX(), 2.0)
                        + Math.pow(enemigo.datos[0].y - getY(), 2.0));

                puntuaciones[i] -= OBJETIVO_FACTOR_DISTANCIA * (distancia / MAPA_DIAGONAL);

                // Calcula la distancia promedio al resto de los objetivos
                double interdistancia = 0;
                for(int j = 0; j < array_enemigos.length; ++j) {
                    InfoRobot otro_enemigo = (InfoRobot) array_enemigos[j];
                    if (i != j) {
                        interdistancia += Math.sqrt(Math.pow(enemigo.datos[0].x - otro_enemigo.datos[0].x, 2.0)
                            + Math.pow(enemigo.datos[0].y - otro_enemigo.datos[0].y, 2.0));
                    }
                }

                // Divides by the number of other enemies to get the average distance to them.
                interdistancia /= (array_enemigos.length - 1);
                puntuaciones[i] -= OBJETIVO_FACTOR_INTERDISTANCIA * (interdistancia / MAPA_DIAGONAL);

                // Calcula el nivel de energia del objetivo
                puntuaciones[i] -= OBJETIVO_FACTOR_ENERGIA * (normalizarEnergia(enemigo.datos[0].energia));
            }

            // Calcular puntuacion maxima
            int indice_puntuacion_maxima = 0;
            // The map is never empty here, because the scanned robot was added before this call.
            double puntuacion_maxima = puntuaciones[0];
            for(int i = 1; i < puntuaciones.length; ++i) {
                // Strict comparison keeps the first of tied entries. Entry order follows HashMap
                // iteration.
                if (puntuaciones[i] > puntuacion_maxima) {
                    puntuacion_maxima = puntuaciones[i];
                    indice_puntuacion_maxima = i;
                }
            }

            enemigoFijado = ((InfoRobot) array_enemigos[indice_puntuacion_maxima]).nombre;
            tiempoFijado = getTime();
        }
    }

    /**
     * Metodo principal
     */
    public void run() {
        inicializar();
        
        while(true) {
            if (radarPosicion == RADAR_POSICION_GIRO) {
                // An infinite turn keeps the radar spinning until another radar command replaces
                // it.
                setTurnRadarRightRadians(Double.POSITIVE_INFINITY * radarSentidoGiro);
            }

            // Mueve al robot en circulo para evitar que se quede quieto
            setAhead(100);
            // Both values are in degrees. Moving and turning together drives the robot in a
            // circle.
            setTurnRight(45);

            // Sends every pending set* command and waits for the next tick.
            execute();
        }
    }

    /**
     * Evento: se descubrió un robot
     */
    public void onScannedRobot(ScannedRobotEvent e) {
        InfoRobot enemigo = (InfoRobot) enemigos.get(e.getName());
        if (enemigo == null) {
            enemigo = new InfoRobot();
            // Enemies are keyed by name, so each one has a single history.
            enemigos.put(e.getName(), enemigo);
        }

        enemigo.actualizar(e, getTime(), getX(), getY(), getHeadingRadians());
        seleccionarObjetivo();

        // Actualiza la posicion del radar
        if (getOthers() != 1 && (!e.getName().equals(enemigoFijado) || !(getGunHeat() <= RADAR_UMBRAL_CALOR))) {
            radarPosicion = RADAR_POSICION_GIRO;
        } else {
            radarPosicion = RADAR_POSICION_BLOQUEO;
        }

        if (e.getName().equals(enemigoFijado)) {
            /* Gira el cañon */
            double angulo_enemigo = getHeadingRadians() + e.getBearingRadians();
            double potencia_disparo = potenciaDisparo(e);

            // Calcula el giro necesario para apuntar al robot
            double angulo_a_girar_arma = angulo_enemigo - getGunHeadingRadians();

            // Calcula el angulo de rectificacion
            double angulo_corrector = 0;
            int tipo_movimiento_enemigo = enemigo.tipoMovimiento();
            switch(tipo_movimiento_enemigo) {
                case InfoRobot.MOVIMIENTO_LINEAL:
                    angulo_corrector = anguloRectificacionMRUA(e, potencia_disparo);
                    break;
                case InfoRobot.MOVIMIENTO_CIRCULAR:
                    angulo_corrector = anguloRectificacionMCU(e, potencia_disparo);
                    break;
                case InfoRobot.MOVIMIENTO_INDETERMINADO:
                    // Aims straight at the current bearing with no lead.
                    angulo_corrector = 0;
            }

            // Normalizing makes the gun take the shorter direction.
            setTurnGunRightRadians(Utils.normalRelativeAngle(angulo_a_girar_arma + angulo_corrector));

            if (radarPosicion == RADAR_POSICION_BLOQUEO) {
                // Gira el radar para evitar perder al objetivo
                double angulo_a_girar_radar = Utils.normalRelativeAngle(angulo_enemigo - getRadarHeadingRadians());
                // Doubling the turn makes the scan arc pass beyond the target, so it stays in view
                // while it moves. An offset of 0.1 rad turns 0.2 rad.
                setTurnRadarRightRadians(RADAR_FACTOR_BLOQUEO * angulo_a_girar_radar);

                // Actualiza el sentido de giro
                if (angulo_a_girar_radar > 0) {
                    // Remembers which side the target was on, so that if spinning resumes it
                    // starts toward that side.
                    radarSentidoGiro = RADAR_GIRO_HORARIO;
                } else {
                    radarSentidoGiro = RADAR_GIRO_ANTIHORARIO;
                }

                // No disparar al ser detectado contra un robot del que resta calcular su tipo de movimiento
                if (tipo_movimiento_enemigo != InfoRobot.MOVIMIENTO_INDETERMINADO) {
                    // Firing happens only while the radar is locked on the target.
                    setFire(potencia_disparo);
                }
            }
        }
    }

    /**
     * Evento: un robot murio
     */
    public void onRobotDeath(RobotDeathEvent e) {
        // Remueve al robot de su registro
        enemigos.remove(e.getName());
        // The entry is already removed, so the next target selection cannot pick it.
        if (e.getName().equals(enemigoFijado)) {
            // Actualiza el miembro de enemigo fijado, obligando al robot a escoger a un nuevo enemigo
            enemigoFijado = null;
            // Cambia el tipo de movimiento del radar a movimiento en giro, para evitar perder objetivos luego de finalizar el bloque actual
            radarPosicion = RADAR_POSICION_GIRO;
        }
    }
}

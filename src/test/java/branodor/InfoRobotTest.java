/*
 * Feeds scan events to InfoRobot and checks the absolute position it computes, the history it
 * keeps with the newest reading first and capped at 100, and how it classifies movement.
 */
package branodor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import robocode.ScannedRobotEvent;

class InfoRobotTest {
    private final InfoRobot info = new InfoRobot();

    /**
     * Bearing -PI/2 from an east heading points north, so the enemy is at (100, 150).
     */
    private void actualizar(long tiempo, double orientacion) {
        // Robot propio en (100, 100) mirando al este; el enemigo a 50 hacia el norte
        info.actualizar(new ScannedRobotEvent("enemigo", 80, -Math.PI / 2, 50, orientacion, 6, false),
                tiempo, 100, 100, Math.PI / 2);
    }

    @Test
    void registraPosicionAbsolutaYDatosDelMasNuevoAlMasViejo() {
        actualizar(7, 1.0);
        actualizar(8, 1.5);
        DatoRobot dato = info.datos[0];
        assertEquals("enemigo", info.nombre);
        assertEquals(100, dato.x, 1e-9);
        assertEquals(150, dato.y, 1e-9);
        assertEquals(1.5, dato.orientacion);
        assertEquals(80, dato.energia);
        assertEquals(6, dato.velocidad);
        assertEquals(8, dato.t);
        assertEquals(7, info.datos[1].t);
        for (long t = 9; t < 130; t++) actualizar(t, 1.5);
        // Readings for ticks 7 to 129 are 123 in all, and only 100 are kept. Index 0 holds tick
        // 129, so index 99 holds tick 129 - 99 = 30.
        assertEquals(30, info.datos[99].t);
    }

    @Test
    void tipoMovimientoSegunLasDosUltimasLecturas() {
        actualizar(1, 1.0);
        assertEquals(InfoRobot.MOVIMIENTO_INDETERMINADO, info.tipoMovimiento());
        actualizar(2, 1.0);
        assertEquals(InfoRobot.MOVIMIENTO_LINEAL, info.tipoMovimiento());
        actualizar(3, 1.1);
        assertEquals(InfoRobot.MOVIMIENTO_CIRCULAR, info.tipoMovimiento());
        // Tick 3 and tick 5 are not consecutive, so the movement is indeterminate again.
        actualizar(5, 1.1);
        assertEquals(InfoRobot.MOVIMIENTO_INDETERMINADO, info.tipoMovimiento());
    }
}

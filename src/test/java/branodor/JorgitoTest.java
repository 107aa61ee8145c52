package branodor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import robocode.Rules;

/**
 * Reglas de Jorgito a traves de onScannedRobot. El robot esta en (400, 300) mirando al norte,
 * con el cañon y el radar al norte; el campo tiene diagonal 1000.
 */
class JorgitoTest {
    private final Anfitrion duelo = new Anfitrion(1, 400, 300);

    /** Potencia del disparo a un enemigo quieto visto dos ticks seguidos. */
    private static double potencia(double distancia, double energia) {
        Anfitrion anfitrion = new Anfitrion(1, 400, 300);
        anfitrion.escanear(1, "enemigo", energia, 0, distancia, 0, 0);
        anfitrion.escanear(2, "enemigo", energia, 0, distancia, 0, 0);
        return anfitrion.orden("setFire");
    }

    @Test
    void potenciaSegunDistanciaEnergiaYRemate() {
        assertEquals(2.4, potencia(200, 100), 1e-9);
        assertEquals(1.9, potencia(200, 50), 1e-9);   // Penalizacion 2 * 0.5^2
        assertEquals(0.1, potencia(900, 20), 1e-9);   // Nunca por debajo de la minima
        assertEquals(0.35, potencia(100, 1), 1e-9);   // Remate: energia / 4 + 0.1
    }

    @Test
    void apuntaDirectoYNoDisparaSinConocerElMovimiento() {
        duelo.escanear(1, "enemigo", 100, 0.5, 200, 0, 8);
        assertEquals(0.5, duelo.orden("setTurnGun"), 1e-9);
        assertFalse(duelo.ordenes.containsKey("setFire"));
    }

    @Test
    void adelantoMRUParaVelocidadConstante() {
        duelo.escanear(1, "enemigo", 100, 0, 200, Math.PI / 2, 8);
        duelo.escanear(2, "enemigo", 100, 0, 200, Math.PI / 2, 8);
        assertEquals(Math.asin(8 / Rules.getBulletSpeed(2.4)), duelo.orden("setTurnGun"), 1e-9);
    }

    @Test
    void adelantoMRUAAlcanzaAlEnemigoAcelerado() {
        // Enemigo 200 al este, yendo al norte y acelerando de 1 a 1.5
        duelo.escanear(1, "enemigo", 100, Math.PI / 2, 200, 0, 1);
        duelo.escanear(2, "enemigo", 100, Math.PI / 2, 200, 0, 1.5);
        double velocidadBala = Rules.getBulletSpeed(duelo.orden("setFire"));
        double adelanto = duelo.orden("setTurnGun") - Math.PI / 2;
        // asin((a*t + v) * sin(delta) / velocidad de la bala), con sin(delta) = -1
        double t = (-velocidadBala * Math.sin(adelanto) - 1.5) / 0.5;
        double recorrido = 1.5 * t + 0.25 * t * t;
        double distancia = Math.hypot(200, recorrido);
        assertEquals(1, distancia / (velocidadBala * t), 0.03);

        // Lejos y acelerando, a*t + v supera la velocidad de la bala: el adelanto maximo, 90 grados
        Anfitrion lejos = new Anfitrion(1, 50, 300);
        lejos.escanear(1, "enemigo", 100, Math.PI / 2, 700, 0, 0);
        lejos.escanear(2, "enemigo", 100, Math.PI / 2, 700, 0, 1);
        assertEquals(0, lejos.orden("setTurnGun"), 1e-9);
    }

    @Test
    void adelantoMCUApuntaAlPuntoDeImpactoEnElCirculo() {
        // Enemigo 200 al este, yendo al norte a 8 y girando 0.1 rad por tick
        duelo.escanear(1, "enemigo", 100, Math.PI / 2, 200, 0, 8);
        duelo.escanear(2, "enemigo", 100, Math.PI / 2, 200, 0.1, 8);
        double velocidadBala = Rules.getBulletSpeed(duelo.orden("setFire"));
        // Busca el tick en que la bala alcanza el circulo
        double mejorError = Double.MAX_VALUE, anguloImpacto = 0;
        for (double t = 0; t < 100; t += 0.001) {
            double x = 200 + 8 * (Math.cos(0.1) - Math.cos(0.1 + 0.1 * t)) / 0.1;
            double y = 8 * (-Math.sin(0.1) + Math.sin(0.1 + 0.1 * t)) / 0.1;
            double error = Math.abs(Math.hypot(x, y) - velocidadBala * t);
            if (error < mejorError) {
                mejorError = error;
                anguloImpacto = Math.atan2(x, y);
            }
        }
        assertEquals(anguloImpacto, duelo.orden("setTurnGun"), 0.02);

        // El mismo giro de 0.1 al cruzar el norte, de 2*PI - 0.05 a 0.05
        Anfitrion cruce = new Anfitrion(1, 400, 300);
        cruce.escanear(1, "enemigo", 100, Math.PI / 2, 200, 2 * Math.PI - 0.05, 8);
        cruce.escanear(2, "enemigo", 100, Math.PI / 2, 200, 0.05, 8);
        Anfitrion sinCruce = new Anfitrion(1, 400, 300);
        sinCruce.escanear(1, "enemigo", 100, Math.PI / 2, 200, -0.05, 8);
        sinCruce.escanear(2, "enemigo", 100, Math.PI / 2, 200, 0.05, 8);
        assertEquals(sinCruce.orden("setTurnGun"), cruce.orden("setTurnGun"), 1e-9);
    }

    @Test
    void radarBloqueaEnDueloYEnMeleeSoloSobreElObjetivoConArmaFria() {
        duelo.escanear(1, "enemigo", 100, 0.3, 200, 0, 8);
        assertEquals(0.6, duelo.orden("setTurnRadar"), 1e-9);  // El doble del desvio

        Anfitrion melee = new Anfitrion(2, 400, 300);
        melee.valores.put("getGunHeat", 1.0);
        melee.escanear(1, "A", 100, 0, 100, 0, 0);
        melee.escanear(2, "B", 100, Math.PI, 200, 0, 0);
        melee.escanear(3, "A", 100, 0, 100, 0, 0);
        assertTrue(melee.ordenes.containsKey("setTurnGun"));  // A es el objetivo
        assertFalse(melee.ordenes.containsKey("setTurnRadar"));
        assertFalse(melee.ordenes.containsKey("setFire"));
        melee.valores.put("getGunHeat", 0.3);
        melee.escanear(4, "A", 100, 0.2, 100, 0, 0);
        assertEquals(0.4, melee.orden("setTurnRadar"), 1e-9);
        assertTrue(melee.ordenes.containsKey("setFire"));
        melee.escanear(5, "B", 100, Math.PI, 200, 0, 0);
        assertFalse(melee.ordenes.containsKey("setTurnRadar"));
    }

    @Test
    void eligeElObjetivoPorDistanciaYEnergiaTrasVerATodosYLoMantiene30Ticks() {
        Anfitrion melee = new Anfitrion(2, 100, 100);
        melee.escanear(1, "A", 100, 0, 100, 0, 0);
        assertFalse(melee.ordenes.containsKey("setTurnGun"));  // Falta ver a B
        // A cerca con energia 100, B lejos con energia 70: con el factor de energia 1.5 gana A
        melee.escanear(2, "B", 70, 1.0, 700, 0, 0);
        assertFalse(melee.ordenes.containsKey("setTurnGun"));
        melee.escanear(3, "A", 100, 0, 100, 0, 0);
        assertTrue(melee.ordenes.containsKey("setTurnGun"));
        melee.escanear(10, "B", 5, 1.0, 700, 0, 0);  // B ya es mejor, pero A sigue fijado
        assertFalse(melee.ordenes.containsKey("setTurnGun"));
        melee.escanear(32, "B", 5, 1.0, 700, 0, 0);
        assertTrue(melee.ordenes.containsKey("setTurnGun"));
    }

    @Test
    void alMorirElObjetivoEligeOtro() {
        Anfitrion melee = new Anfitrion(2, 100, 100);
        melee.escanear(1, "A", 100, 0, 100, 0, 0);
        melee.escanear(2, "B", 5, 1.0, 700, 0, 0);  // B es el objetivo
        melee.muerte("B");
        melee.valores.put("getOthers", 1);
        melee.escanear(5, "A", 100, 0, 100, 0, 0);
        assertTrue(melee.ordenes.containsKey("setTurnGun"));
    }
}

/*
 * Runs real one-round battles in the Robocode engine and checks Jorgito's behaviour from the
 * per-turn snapshots. A two-robot duel is run once before all tests and shared as a list of turns.
 * The first two tests read that list, and the melee test runs its own battle. Each battle's
 * listener is added before the run and removed after it, so each list holds only the turns of its
 * own battle.
 */
package branodor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import robocode.control.BattleSpecification;
import robocode.control.BattlefieldSpecification;
import robocode.control.RobocodeEngine;
import robocode.control.RobotSetup;
import robocode.control.events.BattleAdaptor;
import robocode.control.events.TurnEndedEvent;
import robocode.control.snapshot.IBulletSnapshot;
import robocode.control.snapshot.IRobotSnapshot;
import robocode.control.snapshot.ITurnSnapshot;
import robocode.util.Utils;

/**
 * Batallas reales de una ronda en el motor de Robocode (carpeta de trabajo target/robocode).
 * Jorgito es el robot 0.
 */
class BatallaTest {
    private static RobocodeEngine motor;
    private static List<ITurnSnapshot> duelo;

    @BeforeAll
    static void iniciar() {
        // The engine uses the current working directory as its Robocode home, so the tests depend
        // on where they are launched from.
        motor = new RobocodeEngine(new File("").getAbsoluteFile());
        // Jorgito en (200, 300) y un robot quieto a 400 al este
        duelo = batalla("branodor.Jorgito*,sample.SittingDuck", new RobotSetup(200.0, 300.0, 0.0),
                new RobotSetup(600.0, 300.0, 0.0));
    }

    @AfterAll
    static void cerrar() {
        motor.close();
    }

    /**
     * Collects one snapshot per ended turn, so the list index follows turn order.
     */
    private static List<ITurnSnapshot> batalla(String robots, RobotSetup... posiciones) {
        List<ITurnSnapshot> turnos = new ArrayList<>();
        BattleAdaptor oyente = new BattleAdaptor() {
            public void onTurnEnded(TurnEndedEvent e) {
                turnos.add(e.getTurnSnapshot());
            }
        };
        motor.addBattleListener(oyente);
        // The spec is an 800x600 field, 1 round, inactivity time 450, gun cooling rate 0.1, sentry
        // border 100 and visible names. Passing true makes runBattle block until the battle ends,
        // so the list is complete when it is returned.
        motor.runBattle(new BattleSpecification(new BattlefieldSpecification(800, 600), 1, 450, 0.1, 100, false,
                motor.getLocalRepository(robots), posiciones), true);
        motor.removeBattleListener(oyente);
        return turnos;
    }

    private static IRobotSnapshot jorgito(int turno) {
        // Jorgito is listed first in the robot string, which makes it robot 0 in every snapshot.
        return duelo.get(turno).getRobots()[0];
    }

    @Test
    void arrancaConSusColoresEnCirculoYConElRadarGirando() {
        assertEquals(Color.black.getRGB(), jorgito(5).getBodyColor());
        assertEquals(Color.red.getRGB(), jorgito(5).getGunColor());
        assertEquals(Color.orange.getRGB(), jorgito(5).getRadarColor());
        // Antes de ver al enemigo el radar gira a la derecha 45 grados por turno
        assertEquals(Math.PI / 4, jorgito(0).getRadarHeading(), 1e-6);
        // A toda velocidad gira a la derecha lo maximo: 10 - 0.75 * 8 = 4 grados por turno
        for (int turno = 20; turno < 40; turno++) {
            assertEquals(8, jorgito(turno).getVelocity(), 1e-6);
            // The loop starts at turn 20 so the previous turn exists and Jorgito has already
            // reached full speed.
            assertEquals(Math.toRadians(4), Utils.normalRelativeAngle(
                    jorgito(turno).getBodyHeading() - jorgito(turno - 1).getBodyHeading()), 1e-6);
        }
    }

    @Test
    void bloqueaElRadarSobreElUnicoEnemigoYLeDisparaSegunLaDistancia() {
        int bloqueado = 0, turnos = 0;
        Set<Integer> balas = new HashSet<>();
        for (ITurnSnapshot turno : duelo) {
            IRobotSnapshot yo = turno.getRobots()[0], enemigo = turno.getRobots()[1];
            // Skips the first 10 turns, while the radar is still searching, and the turns after
            // the enemy dies.
            if (turno.getTurn() < 10 || enemigo.getEnergy() <= 0) continue;
            turnos++;
            // atan2 of (dx, dy) gives a Robocode heading, with 0 at north and angles growing
            // clockwise, so it can be compared directly with the radar heading.
            double angulo = Math.atan2(enemigo.getX() - yo.getX(), enemigo.getY() - yo.getY());
            if (Math.abs(Utils.normalRelativeAngle(yo.getRadarHeading() - angulo)) < 0.5) bloqueado++;
            for (IBulletSnapshot bala : turno.getBullets()) {
                // add is true only the first time a bullet id is seen, so each bullet is checked
                // once. Energy 100 limits the check to shots fired before any hit.
                if (bala.getOwnerIndex() == 0 && balas.add(bala.getBulletId()) && enemigo.getEnergy() == 100) {
                    // Primer disparo: sin penalizacion, potencia 3 * (1 - distancia / diagonal)
                    double distancia = Math.hypot(enemigo.getX() - yo.getX(), enemigo.getY() - yo.getY());
                    // At the starting distance of 400 the expected power is 3 * (1 - 0.4) = 1.8.
                    assertEquals(3 * (1 - distancia / 1000), bala.getPower(), 0.05);
                }
            }
        }
        assertTrue(bloqueado > 0.9 * turnos, bloqueado + " de " + turnos);
        assertTrue(balas.size() > 3);
    }

    @Test
    void enMeleeDerribaAUnEnemigoTrasOtro() {
        List<ITurnSnapshot> melee = batalla("branodor.Jorgito*,sample.SittingDuck,sample.SittingDuck,sample.SittingDuck",
                new RobotSetup(400.0, 300.0, 0.0), new RobotSetup(100.0, 100.0, 0.0),
                new RobotSetup(700.0, 100.0, 0.0), new RobotSetup(100.0, 500.0, 0.0));
        Set<Integer> alcanzados = new HashSet<>();
        for (ITurnSnapshot turno : melee) {
            for (IBulletSnapshot bala : turno.getBullets()) {
                // A victim index above 0 means a bullet from Jorgito hit one of the three sitting
                // robots.
                if (bala.getOwnerIndex() == 0 && bala.getVictimIndex() > 0) alcanzados.add(bala.getVictimIndex());
            }
        }
        assertEquals(Set.of(1, 2, 3), alcanzados);
    }
}

/*
 * Builds randomly generated arithmetic exercises (addition, subtraction, multiplication, division)
 * within a given maximum, each holding two operands, a result, a printed symbol and a kind code.
 * genereerOpgaven keeps calling genereerEenOpgave and collects the results in a HashSet until it
 * holds the requested number. genereerEenOpgave first draws tens and units for both operands
 * according to the operation, then checks them against scenario rules, and finally combines them
 * into an exercise. Each generation call stores its scenario number in a static field, and equals
 * and hashCode read that field to decide which exercises count as duplicates.
 */
package fenrovio.edu.william;

import java.util.HashSet;
import java.util.Random;
import java.util.Set;

public class Opgave {
    /**
     * Shared by all instances and overwritten by every generation call, so how equals compares
     * exercises depends on the most recent call.
     */
    private static int scenarioNr;
    private int xValue=0;
    private int yValue=0;
    private int zValue=0;
    private String operand="";
    /**
     * Kind code set by the generator: 1 addition, 2 subtraction, 3 multiplication, 4 division, 0
     * for an unhandled operation.
     */
    private int operation;

    public Opgave(int xValue, int yValue, int zValue, String operand, int operation) {
        this.xValue = xValue;
        this.yValue = yValue;
        this.zValue = zValue;
        this.operand = operand;
        this.operation = operation;
    }

    public int getOperation() {
        return operation;
    }

    public void setxValue(int xValue) {
        this.xValue = xValue;
    }

    public void setyValue(int yValue) {
        this.yValue = yValue;
    }

    public void setzValue(int zValue) {
        this.zValue = zValue;
    }

    public void setOperand(String operand) {
        this.operand = operand;
    }

    public void setOperation(int operation) {
        this.operation = operation;
    }

    public int getxValue() {
        return xValue;
    }

    public int getyValue() {
        return yValue;
    }

    public int getzValue() {
        return zValue;
    }

    public String getOperand() {
        return operand;
    }

    public static Set<Opgave> genereerOpgaven(int scenarioNr, SessionParams.Operation operation, int maximum, int aantal) {
        Set<Opgave> set = new HashSet<Opgave>();
        Opgave.scenarioNr = scenarioNr;
        // Outside scenario 5, exercises with the same result are equal, so the loop keeps drawing
        // until aantal different results have been collected.
        while (set.size() < aantal) {
            set.add(genereerEenOpgave(scenarioNr, operation, maximum));
        }
        return set;
    }


    public static Opgave genereerEenOpgave(int scenarioNr, SessionParams.Operation operation, int maximum){
        Opgave.scenarioNr = scenarioNr;
        Random random = new Random();
        int tientallenX=0;
        int tientallenY=0;
        int eenhedenX=0;
        int eenhedenY=0;
        boolean geldig = false;
        do {
            switch (operation) {
                case opeAdditionNoBridge:
                    while (true){
                        // Each operand lies in 1..maximum, so maximum must be at least 1. With
                        // maximum 20, 7 and 12 sum to 19, and their units 7 and 2 sum to 9, which
                        // is within min(10, 20), so the pair is accepted.
                        int getalA = random.nextInt(maximum)+1;
                        int getalB = random.nextInt(maximum)+1;
                        if ((getalA+getalB<=maximum)) {
                            eenhedenX = getalA % 10;
                            eenhedenY = getalB % 10;
                            tientallenX = (getalA / 10) * 10;
                            tientallenY = (getalB / 10) * 10;
                            if (eenhedenX+eenhedenY <= Math.min(10,maximum)) {
                                break;
                            }
                        }
                    }
                    break;
                case opeAdditionBridge:
                    do {
                        // nextInt needs a positive bound, so maximum must be at least 10. With
                        // maximum 50, tens range over 0..40 and units over 1..9; 18 + 27 is
                        // accepted because 8 + 7 = 15 carries and the total 45 stays within 50.
                        int maxTientallen = (maximum / 10);
                        tientallenX = random.nextInt(maxTientallen) * 10;
                        tientallenY = random.nextInt(maxTientallen) * 10;
                        eenhedenX = random.nextInt(9) + 1;
                        eenhedenY = random.nextInt(9) + 1;
                    } while (eenhedenX + eenhedenY < 10 || (tientallenX + eenhedenX) + (tientallenY + eenhedenY) > maximum);
                    break;
                case opeSubtractionNoBridge:
                    while (true) {
                        int getalA = random.nextInt(maximum)+1;
                        int getalB = random.nextInt(maximum)+1;
                        if (getalA>=getalB) {
                            eenhedenX = getalA % 10;
                            eenhedenY = getalB % 10;
                            tientallenX = (getalA / 10) * 10;
                            tientallenY = (getalB / 10) * 10;
                            // Accepted pairs need no borrowing, and A must not end in zero, for
                            // example 47 - 23.
                            if (eenhedenX>=eenhedenY && eenhedenX != 0){
                                break;
                            }
                        }
                    }
                    break;
                case opeSubtractionBridge:
                    while (true) {
                        int getalA = random.nextInt(maximum) + 1;
                        int getalB = random.nextInt(maximum) + 1;
                        if (getalA >= getalB) {
                            eenhedenX = getalA % 10;
                            eenhedenY = getalB % 10;
                            tientallenX = (getalA / 10) * 10;
                            tientallenY = (getalB / 10) * 10;
                            // A units digit in A below the one in B means borrowing, for example
                            // 42 - 17.
                            if (eenhedenX < eenhedenY && tientallenX > tientallenY) {
                                break;
                            }
                        }
                    }
                    break;
                case opeMultiplaying:
                    do {
                        // Both factors lie in 2..10 and their product must stay strictly below
                        // maximum. With maximum 50, 7 x 8 = 56 is redrawn and 6 x 8 = 48 is kept.
                        eenhedenX = random.nextInt(9)+2;
                        eenhedenY = random.nextInt(9)+2;
                    } while ((eenhedenX * eenhedenY) >= maximum);
                    tientallenX = 0;
                    tientallenY = 0;
                    break;
                case opeDivision:
                    do {
                        // Drawn exactly as for multiplication; the division exercise is built from
                        // this pair further down.
                        eenhedenX = random.nextInt(9)+2;
                        eenhedenY = random.nextInt(9)+2;
                    } while ((eenhedenX*eenhedenY) >= maximum);
                    tientallenX = 0;
                    tientallenY = 0;
                    break;
                case opeMultiplayingNoBridge:
                case opeDivisionNoBridge:
                    do {
                        int maxTientallen = (maximum/10);
                        tientallenX = random.nextInt(maxTientallen)*10;
                        tientallenY = random.nextInt(maxTientallen)*10;
                        // Units lie in 2..min(maximum, 9)+1, so 2..10 once maximum is at least 9.
                        // The units product must be at most 10 and the full product at most
                        // maximum. For example, with maximum 100, 2 and 5 with no tens give 10 and
                        // are kept.
                        eenhedenX = random.nextInt(Math.min(maximum,9))+2;
                        eenhedenY = random.nextInt(Math.min(maximum,9))+2;
                    } while ((eenhedenX*eenhedenY)>10 || (tientallenX+eenhedenX)*(tientallenY+eenhedenY)>maximum);
                    break;
                case opeMultiplayingBridge:
                case opeDivisionBridge:
                    do {
                        int maxTientallen = (maximum/10);
                        tientallenX = random.nextInt(maxTientallen)*10;
                        tientallenY = random.nextInt(maxTientallen)*10;
                        eenhedenX = random.nextInt(Math.min(maximum,9))+2;
                        eenhedenY = random.nextInt(Math.min(maximum,9))+2;
                    } while ((eenhedenX*eenhedenY)<10 || (tientallenX+eenhedenX)*(tientallenY+eenhedenY)>maximum);
                    break;
                default:
                    tientallenX = 0;
                    tientallenY = 0;
                    eenhedenX = 0;
                    eenhedenY = 0;
                    break;
            }
            // Rejects a draw when either operand is zero or both operands are equal. The two
            // difference tests check the same equality. Scenario 9 also rejects an operand of
            // exactly 100.
            switch (scenarioNr) {
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 10:
                    if ((tientallenX + eenhedenX) == 0 || (tientallenY + eenhedenY) == 0 || (tientallenX + eenhedenX) - (tientallenY + eenhedenY) == 0 || (tientallenY + eenhedenY) - (tientallenX + eenhedenX) == 0) {
                        geldig = false;
                    } else {
                        geldig = true;
                    }
                    break;
                case 9:
                    if ((tientallenX + eenhedenX) == 0 || (tientallenY + eenhedenY) == 0 || (tientallenX + eenhedenX) - (tientallenY + eenhedenY) == 0 || (tientallenY + eenhedenY) - (tientallenX + eenhedenX) == 0 || (tientallenX + eenhedenX) == 100 || (tientallenY + eenhedenY) == 100) {
                        geldig = false;
                    } else {
                        geldig = true;
                    }
                    break;
            }
        }
        while (! geldig);

        String symbool;
        int totaalX;
        int totaalY;
        int uitkomst;
        int soort;
        switch (operation) {
            case opeAdditionNoBridge:
                // fallthrough
            case opeAdditionBridge:
                totaalX = tientallenX+eenhedenX;
                totaalY = tientallenY+eenhedenY;
                uitkomst = totaalX+totaalY;
                symbool = "+";
                soort =1;
                break;
            case opeSubtractionNoBridge:
                // fallthrough
            case opeSubtractionBridge:
                // The larger operand is placed first so the result is never negative. Drawing 17
                // and 42 gives 42 - 17 = 25.
                int tussen = tientallenX+eenhedenX;
                totaalY = tientallenY+eenhedenY;
                if (totaalY > tussen) {
                    totaalX = totaalY;
                    totaalY = tussen;
                }else {
                    totaalX = tussen;
                }
                uitkomst = totaalX - totaalY;
                symbool = "-";
                soort = 2;
                break;
            case opeMultiplaying:
                // Fallthrough
            case opeMultiplayingNoBridge:
                // Fallthrough
            case opeMultiplayingBridge:
                totaalX = tientallenX+eenhedenX;
                totaalY = tientallenY+eenhedenY;
                uitkomst = totaalX*totaalY;
                symbool = "x";
                soort = 3;
                break;
            case opeDivision:
                // Fallthrough
            case opeDivisionNoBridge:
                // Fallthrough
            case opeDivisionBridge:

                // Totalen moeten worden omgedraaid.
                uitkomst = tientallenX+eenhedenX;
                // The first drawn number becomes the quotient and the dividend is the product, so
                // every division comes out exact. Drawing 6 and 4 gives 24 : 4 = 6.
                totaalY = tientallenY+eenhedenY;
                totaalX = uitkomst*totaalY;
                symbool = ":";
                soort = 4;
                break;
            default:
                totaalX = 0;
                totaalY = 0;
                uitkomst = 0;
                symbool = "";
                soort = 0;
                break;
        }
        // x and y are the operands as shown, z is the answer, followed by the symbol and the kind
        // code.
        return new Opgave(totaalX,totaalY,uitkomst,symbool,soort);
    }

    @Override
    public boolean equals(Object o) {
        boolean resultaat = false;
        Opgave opgave = (Opgave) o;
        // In scenario 5, two exercises are equal when they have the same operands and kind. In
        // every other scenario, only the result is compared, so 3 + 4 and 5 + 2 count as
        // duplicates.
        if (scenarioNr != 5){
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return resultaat;
            resultaat = (zValue == opgave.zValue);
        } else {
            resultaat = (xValue==opgave.xValue && yValue ==opgave.yValue && operation ==opgave.operation);
        }
        return resultaat;
    }

    @Override
    public int hashCode() {
        // Hashing on the result alone fits both modes, because the same operands and kind always
        // produce the same result.
        return zValue;
    }
}

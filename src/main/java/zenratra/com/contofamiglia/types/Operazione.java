/*
 * Plain mutable record of numeric fields, a text field and two long identifiers, with no
 * behaviour.
 */
package zenratra.com.contofamiglia.types;

public class Operazione {
    public double Euro;
    public int ContoCorrente;
    public int Bancomat;
    public int Carta;
    public long Totale£;
    public int NoStatistiche;
    public int Data;
    public String Causale;
    public long IDCassa;
    public long IDMovimento;
}

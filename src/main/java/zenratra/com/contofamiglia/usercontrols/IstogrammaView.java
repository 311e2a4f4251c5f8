/*
 * Custom View that draws a grouped bar chart from a list of IstogrammaItem entries: a home icon at
 * the top left that navigates through CallerManager when touched, an optional centred title, value
 * labels with horizontal grid lines, groups laid out by LabelAsseX, bars placed within a group by
 * their legend label, and a legend strip at the bottom. onDraw recomputes all layout on every
 * pass, working from the canvas bottom upwards and deriving a seven-step value scale from the
 * data's minimum and maximum. One shared Paint is reconfigured by each helper, so every helper
 * sets its own colour, style or text size before drawing. Add, Clear and setTitolo trigger a
 * redraw only after the first draw has happened.
 */
package zenratra.com.contofamiglia.usercontrols;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import zenratra.com.contofamiglia.R;
import zenratra.com.contofamiglia.types.IstogrammaGruppi;
import zenratra.com.contofamiglia.types.IstogrammaItem;
import zenratra.com.contofamiglia.types.TipoOrdinamento;
import zenratra.com.contofamiglia.util.CallerManager;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("DefaultLocale")
public class IstogrammaView extends View {

    private static final float FONT_SIZE_VALUE = 12f;
    private static final int COLOR_PEN = Color.BLACK;
    /**
     * Spacing constants, in canvas pixels, used by the layout helpers.
     */
    private static final int MARGINE_BOTTOM = 5;
    private static final int MARGINE_TOP = 5;
    private static final int MARGINE_LEFT = 5;
    private static final int MARGINE_RIGHT = 5;
    private static final int MARGINE_ISTOGRAMMA = 5;
    private static final int MARGINE_ITEM = 2;
    private static final int MARGINE_ITEM_LEGENDA = 10;
    private static final float FONT_SIZE_TITLE = 16f;
    private static final int INTERLINEA = 20;
    private String titolo;
    /**
     * Set at the end of onDraw; until then, changes need no invalidate because the first draw
     * reads the current state anyway.
     */
    boolean render = false;
    Typeface font = Typeface.DEFAULT;
    Paint pen = new Paint();
    /**
     * Group refs hold indices into this list, so the list must not change between building the
     * groups and drawing them within one onDraw.
     */
    List<IstogrammaItem> dati = new ArrayList<IstogrammaItem>();
    /**
     * Size of the home bitmap, measured in onDraw; both are zero before the first draw, so the
     * touch hit box is then just the origin.
     */
    private int altHome;
    private int largHome;

    public IstogrammaView(Context context) {
        super(context);
    }

    public IstogrammaView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public IstogrammaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void Add(IstogrammaItem v) {
        dati.add(v);
        if (render) {
            this.invalidate();
        }
    }

    public void Clear() {
        dati.clear();
        if (render) {
            this.invalidate();
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The hit box starts at the origin because the bitmap is drawn at (0, 0).
                if (event.getX() <= largHome && event.getY() <= altHome) {
                    CallerManager.goMainActivity(getContext(), CallerManager.PAGE_HOME);
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        // Fills the whole view with white at alpha 100 before anything else is drawn.
        canvas.drawARGB(100, 255, 255, 255);

        Bitmap cmdHome = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.home);
        altHome = cmdHome.getHeight();
        largHome = cmdHome.getWidth();
        canvas.drawBitmap(cmdHome, 0, 0, pen);
        // curY is the y at which the plot starts: MARGINE_TOP when there is no title, or lower
        // when a title is drawn.
        float curY = disegnaTitolo(canvas, MARGINE_TOP);
        // The scale is needed before the left offset, because the offset is the width of the
        // widest end label.
        float[] values = getLabelOrdinate(dati);
        float offsetX = getOffsetOrdinate(values);
        // Layout goes upward from the bottom: the legend strip first, then the group label strip
        // just above it; the vertical line ends INTERLINEA above that strip.
        RectF legenda = getAreaLegenda(canvas);
        RectF labelAscisseArea = getAreaLabelAscisse(canvas, offsetX, legenda);
        float altAscissa = disegnaAscissa(canvas, curY, offsetX, labelAscisseArea.top - INTERLINEA);
        disegnaOrdinateConLabels(canvas, values, offsetX, labelAscisseArea, altAscissa);
        List<IstogrammaGruppi> series = getSeries();
        List<IstogrammaGruppi> itemsLegenda = getLegenda();
        // This is the largest item count in any group; it is zero only when dati is empty, in
        // which case only the lines and value labels are drawn.
        int totItemPerSerie = getTotItemPerSerie(series);
        if (totItemPerSerie > 0) {
            // devo disegnare
            disegnaSerieIstogrammi(canvas, curY, values, labelAscisseArea, altAscissa, series, itemsLegenda, totItemPerSerie);
            disegnaLegenda(canvas, offsetX, legenda, itemsLegenda);
        }
        render = true;
        super.onDraw(canvas);
    }

    /**
     * Each legend entry is a filled square, with a side equal to the strip height and the colour
     * of the group's first item, followed by its label. offset advances by square plus
     * MARGINE_ITEM, then by label width plus MARGINE_ITEM_LEGENDA, and starts at offsetX so the
     * legend lines up with the plot.
     */
    protected void disegnaLegenda(Canvas canvas, float offsetX, RectF legenda, List<IstogrammaGruppi> itemsLegenda) {
        RectF areaQuadetto;
        float offset = offsetX;
        int x;
        IstogrammaItem v;
        for (IstogrammaGruppi e : itemsLegenda) {
            x = e.refs.get(0);
            v = dati.get(x);
            pen.setColor(v.Colore);
            pen.setStyle(Paint.Style.FILL);
            areaQuadetto = new RectF(offset, legenda.top, offset + legenda.height(), legenda.bottom);
            canvas.drawRect(areaQuadetto, pen);
            offset += legenda.height() + MARGINE_ITEM;
            // disegno label
            RectF areaLabel = new RectF(offset, legenda.top + getAltezzaLabelValue(), legenda.right, legenda.bottom);
            float offsetXLabel = stampaLabel(canvas, e.GruppoLabel, areaLabel,
                    TipoOrdinamento.left);
            offset += offsetXLabel + MARGINE_ITEM_LEGENDA;
        }
    }

    protected void disegnaSerieIstogrammi(Canvas canvas, float topAscissa, float[] values, RectF labelAscisseArea,
                                          float altAscissa, List<IstogrammaGruppi> series, List<IstogrammaGruppi> itemsLegenda, int totItemPerSerie) {
        // Only called when at least one group exists, so the division by series.size() never sees
        // zero.
        int nSerie = series.size();
        float largGruppo = labelAscisseArea.width() / series.size();
        // A group has a slot for each legend series, since a bar sits at its series' index, and
        // one bar-width stays empty on each side. Example: group 100, 3 series, margin 5:
        // (100 - 10) / 5 = 18 per bar.
        float largIstogramma = (largGruppo - ((itemsLegenda.size() - 1) * MARGINE_ISTOGRAMMA)) / (itemsLegenda.size() + 2); // Un paio di margini in più
        int x, y, idx;
        IstogrammaGruppi el;
        IstogrammaItem v;
        for (x = 0; x < nSerie; x++) {
            el = series.get(x);
            // Groups share the label strip equally: with a 300-wide strip and 3 groups, group 1
            // spans 100 to 200 from the strip's left edge.
            RectF AreaGruppo = new RectF(labelAscisseArea.left + (x * largGruppo), labelAscisseArea.top,
                    labelAscisseArea.left + ((x + 1) * largGruppo), labelAscisseArea.bottom);
            stampaLabel(canvas, el.GruppoLabel, AreaGruppo, TipoOrdinamento.center);
            // Each item is drawn at the slot of its legend label, so two items in one group with
            // the same legend label are drawn in the same place.
            for (y = 0; y < el.NumeroItem; y++) {
                idx = el.refs.get(y);
                v = dati.get(idx);
                disegnaIstogramma(canvas, topAscissa, values, labelAscisseArea, altAscissa, itemsLegenda, largIstogramma, AreaGruppo, v);
            }
        }

    }

    /**
     * Bar left is the group's left plus one empty bar width plus pos times (bar width +
     * MARGINE_ISTOGRAMMA); the bar is one bar width wide. The top maps the value linearly, with
     * values[0] at the plot bottom and values[6] at topAscissa. Example: topAscissa 50, height
     * 300, scale 0 to 60, value 30 gives top 50 + 300 - 5 * 30 = 200.
     */
    protected void disegnaIstogramma(Canvas canvas, float topAscissa, float[] values, RectF labelAscisseArea,
                                     float altAscissa, List<IstogrammaGruppi> itemsLegenda, float largIstogramma, RectF AreaGruppo,
                                     IstogrammaItem v) {
        RectF AreaIstogramma;
        pen.setColor(v.Colore);
        pen.setStyle(Paint.Style.FILL);
        int pos = getPosIstogramma(itemsLegenda, v);
        float inter = values[values.length - 1] - values[0];
        // The range is zero only when all seven scale values are equal (all values zero or no
        // data); bars are then skipped, which also avoids dividing by zero.
        if (inter != 0) {
            AreaIstogramma =
                    new RectF(AreaGruppo.left + largIstogramma + (pos * (largIstogramma + MARGINE_ISTOGRAMMA)),
                            topAscissa + altAscissa - ((altAscissa / inter) * (v.ValoreAsseY - values[0])),
                            AreaGruppo.left + largIstogramma + ((pos + 1) * largIstogramma) + (pos * MARGINE_ISTOGRAMMA),
                            labelAscisseArea.top - INTERLINEA);
            canvas.drawRect(AreaIstogramma, pen);
        }
    }

    /**
     * Returns the index of the legend group matching the item's legend label ignoring case, which
     * is the bar's slot in its group; no match gives slot 0.
     */
    protected int getPosIstogramma(List<IstogrammaGruppi> itemsLegenda, IstogrammaItem v) {
        int pos = 0;
        int totLeg = itemsLegenda.size();
        for (int z = 0; z < totLeg; z++) {
            if (itemsLegenda.get(z).GruppoLabel.equalsIgnoreCase(v.EtichettaLegenda)) {
                pos = z;
                break;
            }
        }
        return pos;
    }

    protected int getTotItemPerSerie(List<IstogrammaGruppi> series) {
        int max = 0;
        for (IstogrammaGruppi e : series) {
            if (e.NumeroItem > max) {
                max = e.NumeroItem;
            }
        }
        return max;
    }

    /**
     * Buckets items by EtichettaLegenda in first-seen order; the resulting order fixes both the
     * bar slot within each group and the legend order.
     */
    protected List<IstogrammaGruppi> getLegenda() {
        List<IstogrammaGruppi> series = new ArrayList<IstogrammaGruppi>();
        int x, pos;
        IstogrammaItem e;
        for (x = 0; x < dati.size(); x++) {
            e = dati.get(x);
            IstogrammaGruppi el = new IstogrammaGruppi(e.EtichettaLegenda);
            // The list keeps first-seen order, so it is searched one group at a time; a miss
            // appends a new group.
            pos = cercaGruppo(series, el);
            if (pos < 0) {
                series.add(el);
                el.refs.add(x);
            } else {
                IstogrammaGruppi g = series.get(pos);
                g.NumeroItem += 1;
                g.refs.add(x);
            }
        }
        return series;
    }

    /**
     * Same bucketing as getLegenda, but by LabelAsseX; each resulting group becomes one slot along
     * the horizontal strip.
     */
    protected List<IstogrammaGruppi> getSeries() {
        List<IstogrammaGruppi> series = new ArrayList<IstogrammaGruppi>();
        int x, pos;
        IstogrammaItem e;
        for (x = 0; x < dati.size(); x++) {
            e = dati.get(x);
            IstogrammaGruppi el = new IstogrammaGruppi(e.LabelAsseX);
            pos = cercaGruppo(series, el);
            if (pos < 0) {
                series.add(el);
                el.refs.add(x);
            } else {
                IstogrammaGruppi g = series.get(pos);
                g.NumeroItem += 1;
                g.refs.add(x);
            }
        }
        return series;
    }

    /**
     * Index of the group whose label equals el's, ignoring case, or -1.
     */
    private int cercaGruppo(List<IstogrammaGruppi> gruppi, IstogrammaGruppi el) {
        for (int x = 0; x < gruppi.size(); x++) {
            if (gruppi.get(x).compareTo(el) == 0) {
                return x;
            }
        }
        return -1;
    }

    /**
     * Draws seven evenly spaced grid lines upward from the plot bottom, each altAscissa / 6 apart,
     * with each label's baseline half a label height above its line. Returns the length of the
     * last line drawn.
     */
    protected float disegnaOrdinateConLabels(Canvas canvas, float[] values, float offsetX, RectF labelAscisseArea,
                                             float altAscissa) {
        int x;
        float posY, top;
        float inter;
        float lungOrdinata = 0;
        int altezza = getAltezzaLabelValue();
        top = labelAscisseArea.top - INTERLINEA - (altezza / 2);
        inter = altAscissa / (values.length - 1);
        for (x = 0; x < values.length; x++) {
            // Stops when a later value repeats the first, so an all-zero scale draws a single
            // label and line.
            if (x > 0 && values[x] == values[0])
                break;
            posY = top - (x * inter);
            RectF labelArea = new RectF(MARGINE_LEFT, posY, offsetX, posY);
            stampaLabelOrdinate(canvas, getFormatLabel(values[x], values), labelArea);
            lungOrdinata = disegnaOrdinata(canvas, offsetX, posY + (altezza / 2));
        }
        return lungOrdinata;
    }

    /**
     * The height of "X" at the value font size serves as the height of one line of label text.
     */
    protected int getAltezzaLabelValue() {
        return getMisuraStringa("X",FONT_SIZE_VALUE).height();
    }

    /**
     * Always returns seven evenly spaced values. Example: min 10, max 50 gives step 10; since 6 *
     * 10 > 50 the scale starts at 0: 0 to 60. Min 100, max 140 gives step 10 and the second
     * branch: 90, 100 to 140, 150. Min -20, max 20 gives -30 to 30.
     */
    protected float[] getLabelOrdinate(List<IstogrammaItem> d) {
        float minOrdinata = getMinOrdinata(d);
        float maxOrdinata = getMaxOrdinata(d);
        float[] values = new float[7];
        float diff;
        if (maxOrdinata != minOrdinata) {
            diff = (maxOrdinata - minOrdinata) / 4;
            if (minOrdinata >= 0 && ((minOrdinata - diff < 0) || (6 * diff > maxOrdinata))) {
                values[0] = 0;
                values[1] = values[0] + diff;
                values[2] = values[1] + diff;
                values[3] = values[2] + diff;
                values[4] = values[3] + diff;
                values[5] = values[4] + diff;
                values[6] = values[5] + diff;

            } else {
                values[0] = minOrdinata - diff;
                values[1] = minOrdinata;
                values[2] = values[1] + diff;
                values[3] = values[2] + diff;
                values[4] = values[3] + diff;
                values[5] = maxOrdinata;
                values[6] = values[5] + diff;
            }

        } else {
            // With all values equal and positive, for example 8, the step is 2 and the scale is 0
            // to 12, with the value at index 4.
            if (maxOrdinata > 0) {
                // caso 1
                diff = (maxOrdinata / 4);
                values[0] = 0;
                values[1] = diff;
                values[2] = values[1] + diff;
                values[3] = values[2] + diff;
                values[4] = maxOrdinata;
                values[5] = values[4] + diff;
                values[6] = values[5] + diff;
            } else {
                // sono nel caso 0
                diff = (maxOrdinata / 2);
                values[0] = maxOrdinata + (4 * diff);
                values[1] = maxOrdinata + (3 * diff);
                values[2] = maxOrdinata + (2 * diff);
                values[3] = maxOrdinata + (diff);
                values[4] = maxOrdinata;
                values[5] = diff;
                values[6] = 0;
            }
        }
        return values;
    }

    /**
     * A strip one label high that ends INTERLINEA above the legend and runs from the plot's left
     * edge to the right margin.
     */
    protected RectF getAreaLabelAscisse(Canvas canvas, float offsetX, RectF legenda) {
        int altezza = getAltezzaLabelValue();
        return new RectF(offsetX, legenda.top - altezza - INTERLINEA, canvas.getWidth() - MARGINE_RIGHT, legenda.top
                - INTERLINEA);

    }

    /**
     * The legend strip sits just above the bottom margin and is as tall as "X" at the title font
     * size.
     */
    protected RectF getAreaLegenda(Canvas canvas) {
        Rect base = getMisuraStringa("X",FONT_SIZE_TITLE);
        return new RectF(MARGINE_LEFT, canvas.getHeight() - base.height() - MARGINE_BOTTOM, canvas.getWidth()
                - MARGINE_RIGHT, canvas.getHeight() - MARGINE_BOTTOM);
    }

    protected float disegnaAscissa(Canvas canvas, float top, float offsetX, float bottom) {
        pen.setStrokeWidth(1);
        pen.setColor(COLOR_PEN);
        float posX = offsetX + 2;
        canvas.drawLine(posX, top, posX, bottom, pen);
        return bottom - top;
    }

    protected float disegnaOrdinata(Canvas canvas, float offsetX, float curY) {
        pen.setStrokeWidth(1);
        pen.setColor(COLOR_PEN);
        float posX = offsetX + 2;
        float posXend = canvas.getWidth() - MARGINE_RIGHT;
        canvas.drawLine(posX, curY, posXend, curY, pen);
        return posXend - posX;
    }

    /**
     * Only the first and last scale labels are measured; the wider of the two, plus the left
     * margin, becomes the plot's left x.
     */
    protected float getOffsetOrdinate(float[] values) {
        float offset = getMisuraLabelOrdinata(values[0], values);
        float offset2 = getMisuraLabelOrdinata(values[values.length - 1], values);
        return MARGINE_LEFT + Math.max(offset, offset2);
    }

    protected float getMisuraLabelOrdinata(float v, float[] values) {

        return getMisuraStringa(getFormatLabel(v, values),FONT_SIZE_VALUE).width();
    }

    /**
     * The decimal count comes from the step between the first two values. Example: a step of 0.05
     * formats as "0.050000", so labels get 2 decimals; a step of 10 gives 0 decimals.
     */
    protected String getFormatLabel(float value, float[] values) {
        float inter = Math.abs(values[0] - values[1]);
        String sep = getSepDecimale();
        int crf = getPosDecimaleSignificativa(inter, sep);
        return String.format("%." + crf + "f", value);
    }

    /**
     * Returns the 1-based position of the first non-zero fraction digit, or 0 if there is none;
     * "%f" prints six fraction digits, so the result is at most 6.
     */
    protected int getPosDecimaleSignificativa(float value, String sep) {
        String tmp = String.format("%f", value);
        int crf = 0;
        int pos = tmp.indexOf(sep);
        if (pos == -1 || tmp.length() <= pos + 1)
            return crf;
        tmp = tmp.substring(pos + 1);
        for (int x = 0; x < tmp.length(); x++) {
            if (tmp.charAt(x) == '0')
                continue;
            crf = x + 1;
            break;
        }
        return crf;
    }

    /**
     * Formats 1.0 with the default locale and takes the character after the first digit, so it
     * matches the separator used by the other String.format calls here.
     */
    protected String getSepDecimale() {
        return String.format("%.1f", 1.0f).substring(1, 2);
    }

    /**
     * Leaves the shared pen set to this font size in black, left aligned, with the default
     * typeface.
     */
    protected Rect getMisuraStringa(String labelX,float size) {
        pen.setTypeface(font);
        pen.setColor(COLOR_PEN);
        pen.setTextSize(size);
        pen.setTextAlign(Paint.Align.LEFT);
        Rect contenitore = new Rect();
        pen.getTextBounds(labelX, 0, labelX.length(), contenitore);
        return contenitore;
    }

    private float getMaxOrdinata(List<IstogrammaItem> d) {
        float ret;
        if (d.size() > 0) {
            ret = d.get(0).ValoreAsseY;
        } else {
            ret = 0;
        }
        for (IstogrammaItem e : d) {
            if (e.ValoreAsseY > ret) {
                ret = e.ValoreAsseY;
            }
        }
        return ret;
    }

    /**
     * Starting from Float.MAX_VALUE means any item lowers it; an empty list gives 0, the same as
     * getMaxOrdinata.
     */
    private float getMinOrdinata(List<IstogrammaItem> d) {
        float ret;
        if (d.size() > 0) {
            ret = Float.MAX_VALUE;
        } else {
            ret = 0;
        }
        for (IstogrammaItem e : d) {
            if (e.ValoreAsseY < ret) {
                ret = e.ValoreAsseY;
            }
        }
        return ret;
    }

    private float stampaLabelOrdinate(Canvas canvas, String value, RectF area) {
        return stampaLabel(canvas, value, area,TipoOrdinamento.right);
    }

    /**
     * area.top is used as the text baseline. For right alignment with an area from 5 to 45 and
     * text 20 wide, x is 25. Negative x is clamped to 0, and the measured width is returned so the
     * legend can advance past the text.
     */
    private float stampaLabel(Canvas canvas, String value, RectF area, TipoOrdinamento ordinamento) {
        float posX = 0;
        pen.setTypeface(font);
        pen.setColor(COLOR_PEN);
        pen.setTextSize(FONT_SIZE_VALUE);
        pen.setTextAlign(Paint.Align.LEFT);
        Rect contenitore = new Rect();
        pen.getTextBounds(value, 0, value.length(), contenitore);
        switch (ordinamento) {
            case left:
                posX = area.left;
                break;
            case right:
                posX = area.left + (area.width() - contenitore.width());
                break;
            case center:
                posX = area.left + ((area.width() - contenitore.width()) / 2);
                break;
        }
        if (posX < 0)
            posX = 0;
        float posY = area.top;
        canvas.drawText(value, posX, posY, pen);
        return contenitore.width();
    }

    /**
     * Draws the bold title centred, with its baseline at the text height plus INTERLINEA. Example:
     * height 12 gives baseline 32 and returns 5 + 20 + 32 = 57. The bold typeface stays on the pen
     * until the next helper resets it to font.
     */
    private float disegnaTitolo(Canvas canvas, float curY) {
        if (this.getTitolo().length() > 0) {
            pen.setTypeface(Typeface.create(font, Typeface.BOLD));
            pen.setColor(COLOR_PEN);
            pen.setTextSize(FONT_SIZE_TITLE);
            pen.setTextAlign(Paint.Align.LEFT);
            Rect contenitore = new Rect();
            pen.getTextBounds(getTitolo(), 0, getTitolo().length(), contenitore);
            float posX = ((canvas.getWidth() - contenitore.width()) / 2);
            if (posX < 0)
                posX = 0;
            float posY = contenitore.height() + INTERLINEA;
            canvas.drawText(this.getTitolo(), posX, posY, pen);
            curY += INTERLINEA + posY;
        }
        return curY;
    }

    /**
     * Maps null to an empty string so that disegnaTitolo's length check never sees null.
     */
    public String getTitolo() {
        if (titolo != null) {
            return titolo;
        } else {
            return "";
        }
    }

    public void setTitolo(String titolo) {
        this.titolo = titolo;
        if (render) {
            this.invalidate();
        }
    }

}

/*
 * Adapts the Core interface onto the static Core1d calls by holding one context handle and passing
 * it as the first argument of every forwarded call. The context is created when an instance is
 * constructed and released by close, so each instance stands for one context. Most operations come
 * in two forms, one taking nio buffers and one taking Java arrays each followed by a start offset;
 * the two forms mostly differ only in how storage is handed over. Booleans pass through Core.b2i
 * and enums are replaced by their id() or mode() values before forwarding, and each int result
 * from Core1d is returned unchanged.
 */
package de.syvalio.core;

import ext.Core1d;
import ext.Core1dCallBack;

import java.nio.DoubleBuffer;
import java.nio.IntBuffer;

/**
 * The type is public, yet its constructor and close are package-private, so only code in
 * de.syvalio.core can start or end an instance's context.
 */
public class WUFI1dCore implements Core {

  /**
   * Obtained from Core1d.wufiCreateContext during field initialization, so it is set before the
   * constructor body runs; it is final and is the only state the instance keeps, so every method
   * works on the same context.
   */
  private final int id = Core1d.wufiCreateContext();

  /**
   * Code outside this package receives an instance through Wufi1d.core, which pairs construction
   * with the matching close.
   */
  WUFI1dCore() {
  }

  /**
   * Releases the context named by id; nothing here resets or guards id, so later calls on this
   * instance still forward the same handle. Wufi1d.core calls it once, from its finally block.
   */
  void close() {
    Core1d.wufiDeleteContext(id);
  }

  /**
   * Buffer form of the grid setup: nim, the x buffer, r0 and the ks int buffer go through
   * untouched.
   */
  @Override
  public int wufiSetGrid(final int nim, final DoubleBuffer x, final double r0, final IntBuffer ks) {
    return Core1d.wufiSetGrid(id, nim, x, r0, ks);
  }

  /**
   * Array form: xArray and KsArray are each followed by their offset, x_offset and k_offset, which
   * are forwarded unchanged alongside nim and r0.
   */
  @Override
  public int wufiSetGrid(final int nim, final double[] xArray, int x_offset, double r0, final int[] KsArray, int k_offset) {
    return Core1d.wufiSetGrid(id, nim, xArray, x_offset, r0, KsArray, k_offset);
  }

  /**
   * Only nofi needs conversion through Core.b2i; the numeric material properties pass through as
   * given, keyed by imat.
   */
  @Override
  public int wufiSetMaterial(final int imat, final double rho, final double por, final double cap, final boolean nofi) {
    return Core1d.wufiSetMaterial(id, imat, rho, por, cap, Core.b2i(nofi));
  }

  /**
   * The two enums are passed as their id() values, so a null itype or mode throws
   * NullPointerException here before Core1d is reached.
   */
  @Override
  public int wufiSetMaterialFunction(final int imat, final MaterialFunction.Type itype, final MaterialFunction.Mode mode,
                                     final int n, final DoubleBuffer fi, final DoubleBuffer w) {
    return Core1d.wufiSetMaterialFunction(id, imat, itype.id(), mode.id(), n, fi, w);
  }

  @Override
  public int wufiSetMaterialFunction(final int imat, final MaterialFunction.Type itype, final MaterialFunction.Mode mode,
                                     final int n, final double[] fi, final int f_offset, final double[] w, final int w_offset) {
    return Core1d.wufiSetMaterialFunction(id, imat, itype.id(), mode.id(), n, fi, f_offset, w, w_offset);
  }

  /**
   * The nine flags each go through Core.b2i in declaration order, followed by atn and atm; the
   * positional order must stay matched to Core1d.wufiSetParameter, since all flags share one type
   * and a swap would still compile.
   */
  @Override
  public int wufiSetParameter(final boolean lcalte, final boolean lcalfi, final boolean lcaldw, final boolean lhiac, final boolean lconv,
                              final boolean lhiconv, final boolean lrv0, final boolean lrs0, final boolean lats, final int atn, final int atm) {
    return Core1d.wufiSetParameter(id,
            Core.b2i(lcalte),
            Core.b2i(lcalfi),
            Core.b2i(lcaldw),
            Core.b2i(lhiac),
            Core.b2i(lconv),
            Core.b2i(lhiconv),
            Core.b2i(lrv0),
            Core.b2i(lrs0),
            Core.b2i(lats),
            atn, atm);
  }

  /**
   * Same as wufiSetParameter with one extra flag, lrvt0, placed between lrv0 and lrs0, giving ten
   * converted flags before atn and atm.
   */
  @Override
  public int wufiSetParameter1(final boolean lcalte, final boolean lcalfi, final boolean lcaldw, final boolean lhiac, final boolean lconv,
                               final boolean lhiconv, final boolean lrv0, final boolean lrvt0, final boolean lrs0, final boolean lats, final int atn,
                               final int atm) {
    return Core1d.wufiSetParameter1(id,
            Core.b2i(lcalte),
            Core.b2i(lcalfi),
            Core.b2i(lcaldw),
            Core.b2i(lhiac),
            Core.b2i(lconv),
            Core.b2i(lhiconv),
            Core.b2i(lrv0),
            Core.b2i(lrvt0),
            Core.b2i(lrs0),
            Core.b2i(lats),
            atn, atm);
  }

  /**
   * Extends wufiSetParameter1's ten flags with further settings; here resmode and diffmode arrive
   * as plain ints and are forwarded unchanged, while pvt, ratc2, limtone and psifree go through
   * Core.b2i. The urf buffer travels together with its count nurf.
   */
  @Override
  public int wufiSetParameterExt(final boolean lcalte, final boolean lcalfi, final boolean lcaldw,
                                 final boolean lhiac, final boolean lconv,
                                 final boolean lhiconv, final boolean lrv0, final boolean lrvt0, final boolean lrs0, final boolean lats, final int atn,
                                 final int atm, final int nurf, final DoubleBuffer urf,
                                 final double conver, final int it1, final int it2,
                                 final boolean pvt, final int resmode,
                                 final boolean ratc2, final double adjdt, final boolean limtone, final int diffmode,
                                 final boolean psifree) {
    return Core1d.wufiSetParameterExt(id,
            Core.b2i(lcalte),
            Core.b2i(lcalfi),
            Core.b2i(lcaldw),
            Core.b2i(lhiac),
            Core.b2i(lconv),
            Core.b2i(lhiconv),
            Core.b2i(lrv0),
            Core.b2i(lrvt0),
            Core.b2i(lrs0),
            Core.b2i(lats),
            atn, atm, nurf, urf, conver, it1, it2, Core.b2i(pvt), resmode, Core.b2i(ratc2), adjdt, Core.b2i(limtone),
            diffmode, Core.b2i(psifree));
  }

  /**
   * Array form of the extended setup: urf comes with urf_offset, and the residue and diffusive
   * settings arrive as ExtendedParameter enums whose mode() values fill the slots the buffer form
   * fills with resmode and diffmode. The last flag is named psizero here but occupies the same
   * slot as psifree. A null res or diff throws NullPointerException before forwarding.
   */
  @Override
  public int wufiSetParameterExt(final boolean lcalte, final boolean lcalfi, final boolean lcaldw,
                                 final boolean lhiac, final boolean lconv,
                                 final boolean lhiconv, final boolean lrv0, final boolean lrvt0, final boolean lrs0, final boolean lats, final int atn,
                                 final int atm, final int nurf, final double[] urf,
                                 final int urf_offset, final double conver,
                                 final int it1, final int it2, final boolean pvt, final ExtendedParameter.Residues res, final boolean ratc2,
                                 final double adjdt, final boolean limtone, ExtendedParameter.DiffusivePart diff, boolean psizero) {
    return Core1d.wufiSetParameterExt(id,
            Core.b2i(lcalte),
            Core.b2i(lcalfi),
            Core.b2i(lcaldw),
            Core.b2i(lhiac),
            Core.b2i(lconv),
            Core.b2i(lhiconv),
            Core.b2i(lrv0),
            Core.b2i(lrvt0),
            Core.b2i(lrs0),
            Core.b2i(lats),
            atn, atm, nurf, urf, urf_offset, conver, it1, it2, Core.b2i(pvt), res.mode(), Core.b2i(ratc2), adjdt,
            Core.b2i(limtone), diff.mode(), Core.b2i(psizero));
  }

  /**
   * Takes two parallel sets of surface values, the w-suffixed ones followed by the e-suffixed
   * ones, each set ending in a boolean (lt4w, lt4e) that goes through Core.b2i; the forwarded
   * order mirrors the parameter order exactly, with press first.
   */
  @Override
  public int wufiSetSurfaceCondition(final double press, final double alfaw, final double sdw, final double rabsw,
                                     final double remisw, final double rainw, final double alfaradw, final boolean lt4w, final double alfae, final double sde,
                                     final double rabse, final double remise, final double raine, final double alfarade, final boolean lt4e) {
    return Core1d.wufiSetSurfaceCondition(id, press, alfaw, sdw, rabsw, remisw, rainw, alfaradw, Core.b2i(lt4w), alfae, sde,
            rabse, remise, raine, alfarade, Core.b2i(lt4e));
  }

  /**
   * Registers source isource; the type, model and boundary enums are reduced to their id() values,
   * and posit, width and the probofi buffer are forwarded as given.
   */
  @Override
  public int wufiSetSource(final int isource, final SourceFunction.Type itype, final SourceFunction.Model imodel,
                           final SourceFunction.Boundary bid, final double posit, final double width, final DoubleBuffer probofi) {
    return Core1d.wufiSetSource(id, isource, itype.id(), imodel.id(), bid.id(), posit, width, probofi);
  }

  /**
   * Array form of wufiSetSource, adding probofi_offset after the probofi array.
   */
  @Override
  public int wufiSetSource(final int isource, final SourceFunction.Type itype, final SourceFunction.Model imodel,
                           final SourceFunction.Boundary bid, final double posit, final double width, final double[] probofi, final int probofi_offset) {
    return Core1d.wufiSetSource(id, isource, itype.id(), imodel.id(), bid.id(), posit, width, probofi, probofi_offset);
  }

  /**
   * Forwards only isource and new probofi data, so type, model, boundary, position and width set
   * by wufiSetSource are not part of this call.
   */
  @Override
  public int wufiUpdateSource(final int isource, final DoubleBuffer probofi) {
    return Core1d.wufiUpdateSource(id, isource, probofi);
  }

  @Override
  public int wufiUpdateSource(final int isource, final double[] probofi, final int probofi_offset) {
    return Core1d.wufiUpdateSource(id, isource, probofi, probofi_offset);
  }

  /**
   * Forwards the two sets of boundary values, w-suffixed then e-suffixed, with press last; no
   * booleans are involved, so every value passes straight through.
   */
  @Override
  public int wufiTransBound(final double alfaw, final double sdw, final double tew, final double fiw, final double radsw, final double radlw,
                            final double rainw, final double alfae, final double sde, final double tee, final double fie, final double radse,
                            final double radle, final double raine,
                            final double press) {
    return Core1d.wufiTransBound(id, alfaw, sdw, tew, fiw, radsw, radlw, rainw, alfae, sde, tee, fie, radse, radle, raine, press);
  }

  /**
   * Differs from wufiTransBound by adding alfaradw after alfaw and alfarade after alfae; the
   * remaining values keep the same order.
   */
  @Override
  public int wufiTransBoundExt(final double alfaw, final double alfaradw, final double sdw, final double tew, final double fiw,
                               final double radsw, final double radlw,
                               final double rainw, final double alfae,
                               final double alfarade, final double sde, final double tee, final double fie, final double radse, final double radle,
                               final double raine, final double press) {
    return Core1d.wufiTransBoundExt(id, alfaw, alfaradw, sdw, tew, fiw, radsw, radlw, rainw, alfae, alfarade, sde, tee, fie, radse, radle, raine, press);
  }

  /**
   * The method returns only Core1d's int result, so grid data for nim entries can reach the caller
   * only through the supplied x buffer or array; the same holds for the other Get and Cal methods
   * below.
   */
  @Override
  public int wufiGetGrid(final int nim, final DoubleBuffer x) {
    return Core1d.wufiGetGrid(id, nim, x);
  }

  @Override
  public int wufiGetGrid(final int nim, final double[] xArray, final int x_offset) {
    return Core1d.wufiGetGrid(id, nim, xArray, x_offset);
  }

  /**
   * The six flux buffers are passed in the fixed order te, fi, TLflux, HFlux, Dfflu, Kfflu, all
   * sharing the single count n.
   */
  @Override
  public int wufiGetFlux(final int n, final DoubleBuffer te, final DoubleBuffer fi, final DoubleBuffer TLflux, final DoubleBuffer HFlux,
                         final DoubleBuffer Dfflu, final DoubleBuffer Kfflu) {
    return Core1d.wufiGetFlux(id, n, te, fi, TLflux, HFlux, Dfflu, Kfflu);
  }

  /**
   * Array form of wufiGetFlux: each array is followed by its own offset, giving twelve storage
   * arguments after n in the same order as the buffer form.
   */
  @Override
  public int wufiGetFlux(final int n, final double[] te, final int te_offset, final double[] fi, final int fi_offset, final double[] TLflux,
                         final int tlflux_offset, final double[] HFlux, final int hflux_offset, final double[] Dfflu, final int dfflu_offset,
                         final double[] Kfflu, int kfflu_offset) {
    return Core1d.wufiGetFlux(id, n, te, te_offset, fi, fi_offset, TLflux, tlflux_offset, HFlux, hflux_offset, Dfflu, dfflu_offset, Kfflu, kfflu_offset);
  }

  /**
   * n goes with the node values te, fi, w, ps and dewte, while nmat is passed separately ahead of
   * wcm, twc and twca.
   */
  @Override
  public int wufiGetIntermediate(final int n, final DoubleBuffer te, final DoubleBuffer fi,
                                 final DoubleBuffer w, final DoubleBuffer ps, final DoubleBuffer dewte, final int nmat,
                                 final DoubleBuffer wcm, final DoubleBuffer twc, final DoubleBuffer twca) {
    return Core1d.wufiGetIntermediate(id, n, te, fi, w, ps, dewte, nmat, wcm, twc, twca);
  }

  @Override
  public int wufiGetIntermediate(final int n, final double[] te, final int te_offset, final double[] fi,
                                 final int fi_offset, final double[] w, final int w_offset, final double[] ps, final int ps_offset,
                                 final double[] dewte, final int dewte_offset, final int nmat,
                                 final double[] wcm, final int wcm_offset, final double[] twc, final int twc_offset, final double[] twca, final int twca_offset) {
    return Core1d.wufiGetIntermediate(id, n, te, te_offset, fi, fi_offset, w, w_offset, ps, ps_offset, dewte, dewte_offset, nmat, wcm, wcm_offset,
            twc, twc_offset, twca, twca_offset);
  }

  /**
   * Forwards transport storage ft, fd and fk with the shared count n; the array form pairs each
   * with its offset.
   */
  @Override
  public int wufiGetTransport(final int n, final DoubleBuffer ft, final DoubleBuffer fd, final DoubleBuffer fk) {
    return Core1d.wufiGetTransport(id, n, ft, fd, fk);
  }

  @Override
  public int wufiGetTransport(final int n, final double[] ft, final int ft_offset, final double[] fd, final int fd_offset, final double[] fk,
                              int fk_offset) {
    return Core1d.wufiGetTransport(id, n, ft, ft_offset, fd, fd_offset, fk, fk_offset);
  }

  /**
   * Takes no count: the four buffers alfaw, betaw, alfae and betae are forwarded with only the
   * context handle.
   */
  @Override
  public int wufiGetSurfaceCoeff(final DoubleBuffer alfaw, final DoubleBuffer betaw, final DoubleBuffer alfae, final DoubleBuffer betae) {
    return Core1d.wufiGetSurfaceCoeff(id, alfaw, betaw, alfae, betae);
  }

  @Override
  public int wufiGetSurfaceCoeff(final double[] alfaw, final int alfaw_offset, final double[] betaw, final int betaw_offset, final double[] alfae,
                                 final int alfae_offset, final double[] betae, int betae_offset) {
    return Core1d.wufiGetSurfaceCoeff(id, alfaw, alfaw_offset, betaw, betaw_offset, alfae, alfae_offset, betae, betae_offset);
  }

  /**
   * Queries source isource over n entries, forwarding the four quantity buffers in the order q_dq,
   * q_ddq, q_h, q_m.
   */
  @Override
  public int wufiGetSourceQuantity(final int isource, final int n, final DoubleBuffer q_dq, final DoubleBuffer q_ddq, final DoubleBuffer q_h, final DoubleBuffer q_m) {
    return Core1d.wufiGetSourceQuantity(id, isource, n, q_dq, q_ddq, q_h, q_m);
  }

  @Override
  public int wufiGetSourceQuantity(final int isource, final int n, final double[] q_dq, final int q_dq_offset, final double[] q_ddq,
                                   final int q_ddq_offset, final double[] q_h, final int q_h_offset, final double[] q_m, final int q_m_offset) {
    return Core1d.wufiGetSourceQuantity(id, isource, n, q_dq, q_dq_offset, q_ddq, q_ddq_offset, q_h, q_h_offset, q_m, q_m_offset);
  }

  /**
   * Material query for imat at one input value, with w and dwdfi as output storage; the array form
   * names its input s and its derivative output dwds but forwards them in the same positions.
   */
  @Override
  public int wufiSoriso(int imat, double fi, DoubleBuffer w, DoubleBuffer dwdfi) {
    return Core1d.wufiSoriso(id, imat, fi, w, dwdfi);
  }

  @Override
  public int wufiSoriso(final int imat, final double s, final double[] w, final int w_offset, final double[] dwds,
                        final int dwds_offset) {
    return Core1d.wufiSoriso(id, imat, s, w, w_offset, dwds, dwds_offset);
  }

  /**
   * Forwards w for material imat, with s as the output storage.
   */
  @Override
  public int wufiSorinv(final int imat, final double w, final DoubleBuffer s) {
    return Core1d.wufiSorinv(id, imat, w, s);
  }

  @Override
  public int wufiSorinv(final int imat, final double w, final double[] s, final int s_offset) {
    return Core1d.wufiSorinv(id, imat, w, s, s_offset);
  }

  /**
   * The last argument differs between forms: the buffer form forwards the int idw unchanged, while
   * the array form takes a boolean je and forwards Core.b2i(je) in that slot.
   */
  @Override
  public int wufiCaldw(final int imat, final double w0, final DoubleBuffer dw, final int idw) {
    return Core1d.wufiCaldw(id, imat, w0, dw, idw);
  }

  @Override
  public int wufiCaldw(final int imat, final double w0, final double[] dw, final int dw_offset, final boolean je) {
    return Core1d.wufiCaldw(id, imat, w0, dw, dw_offset, Core.b2i(je));
  }

  /**
   * Takes imat, s and te and forwards lam as the output storage.
   */
  @Override
  public int wufiCallam(int imat, double s, double te, DoubleBuffer lam) {
    return Core1d.wufiCallam(id, imat, s, te, lam);
  }

  @Override
  public int wufiCallam(int imat, double s, double te, double[] lam, int lam_offset) {
    return Core1d.wufiCallam(id, imat, s, te, lam, lam_offset);
  }

  /**
   * Takes imat and fi with mu as the output storage; wufiCalent below has the same shape with w
   * and h.
   */
  @Override
  public int wufiCalmu(int imat, double fi, DoubleBuffer mu) {
    return Core1d.wufiCalmu(id, imat, fi, mu);
  }

  @Override
  public int wufiCalmu(int imat, double fi, double[] mu, int mu_offset) {
    return Core1d.wufiCalmu(id, imat, fi, mu, mu_offset);
  }

  @Override
  public int wufiCalent(int imat, double w, DoubleBuffer h) {
    return Core1d.wufiCalent(id, imat, w, h);
  }

  @Override
  public int wufiCalent(int imat, double w, double[] h, int h_offset) {
    return Core1d.wufiCalent(id, imat, w, h, h_offset);
  }

  /**
   * Advances by dt for n nodes; te, fi and w, the int buffers it and flag, and the residue buffers
   * resfi and reste are all handed over together with callback, which Core1d receives as is.
   */
  @Override
  public int wufiStep(final double dt, final int n, final DoubleBuffer te, final DoubleBuffer fi,
                      final DoubleBuffer w, final IntBuffer it, final DoubleBuffer resfi, final DoubleBuffer reste,
                      final IntBuffer flag, final Core1dCallBack callback) {
    return Core1d.wufiStep(id, dt, n, te, fi, w, it, resfi, reste, flag, callback);
  }

  /**
   * Array form of wufiStep: seven storage arguments each followed by its offset, including the int
   * arrays it and flag, with the same callback forwarded last.
   */
  @Override
  public int wufiStep(final double dt, final int n, final double[] te, final int te_offset, final double[] fi,
                      final int fi_offset, final double[] w, final int w_offset, final int[] it, final int it_offset, final double[] resfi,
                      final int resfi_offset, final double[] reste, final int reste_offset, final int[] flag,
                      final int flag_offset, final Core1dCallBack callback) {
    return Core1d.wufiStep(id, dt, n, te, te_offset, fi, fi_offset, w, w_offset, it, it_offset, resfi,
            resfi_offset, reste, reste_offset, flag, flag_offset, callback);
  }

}

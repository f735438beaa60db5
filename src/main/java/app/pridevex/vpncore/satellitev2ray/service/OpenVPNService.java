package app.pridevex.vpncore.satellitev2ray.service;

/**
 * Stand-in for the OpenVPN tunnel engine, whose logic the code does not hold: like PrideVexService, a plain
 * Service that accepts the start intents the app sends and records the action and the reason it was given through Logger.
 */
public class OpenVPNService extends PrideVexService {
}

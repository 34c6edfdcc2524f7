#!/usr/bin/env python3
"""Stand-in for the risk model machine engine (./lib/rmm/rmm.py), the external program that
com.teltavo.rmm.command.RMMRunCommand launches; the real engine, a whole risk-model estimation
program, is not in the repository and no package serves it.

    python rmm.py -f RUN.properties -d RUN_db.properties -r RUN.factor.results -q RUN.summary.results [-s tcp://HOST:PORT]

It reads the run's properties file (-f) and database properties file (-d), and writes the factor
results (-r, CSV "date,stat,factor,value") and the summary results (-q, CSV "date,stat,value")
for every business day from startDate to endDate. It reads no database: the factor returns it
works on are a deterministic series drawn from the base risk model and factor names, and the
statistics are computed from them with the half-lives and history windows of the properties file
(exponentially weighted volatilities and correlations over a sliding window). So only the
dateRange history style can be run; fullHistory and catchUp take their dates from the database.
With -s it reports progress to the run's status listener. Unusable input ends the run with exit
code 1 and a line "RMMExceptionMessageForDialogBox:<message>" on the error output.
"""
import csv
import math
import os
import random
import re
import socket
import sys
import zlib
from datetime import date, timedelta

ERROR_PREFIX = "RMMExceptionMessageForDialogBox:"
ABORT_FILE = "abort_signal.txt"
TRADING_DAYS_A_YEAR = 252


def fail(message):
    sys.stderr.write(ERROR_PREFIX + message + "\n")
    sys.exit(1)


def read_arguments(argv):
    flags = {"-f": None, "-d": None, "-r": None, "-q": None, "-s": None}
    i = 0
    while i < len(argv):
        if argv[i] not in flags or i + 1 >= len(argv):
            fail("Unexpected argument " + argv[i] + "; usage: rmm.py -f FILE -d FILE -r FILE -q FILE [-s URI]")
        flags[argv[i]] = argv[i + 1]
        i += 2
    for flag in ("-f", "-d", "-r", "-q"):
        if flags[flag] is None:
            fail("Missing argument " + flag)
    return flags


def unescape(text):
    out = []
    i = 0
    while i < len(text):
        c = text[i]
        if c == "\\" and i + 1 < len(text):
            i += 1
            c = text[i]
            if c == "u" and i + 4 < len(text):
                out.append(chr(int(text[i + 1:i + 5], 16)))
                i += 4
            else:
                out.append({"t": "\t", "n": "\n", "r": "\r", "f": "\f"}.get(c, c))
        else:
            out.append(c)
        i += 1
    return "".join(out)


def read_properties(path):
    """Reads a Java properties file into a dict of value lists (a key may repeat)."""
    try:
        with open(path, encoding="latin-1") as f:
            lines = f.read().splitlines()
    except OSError as e:
        fail("Cannot read properties file " + path + ": " + e.strerror)
    properties = {}
    logical = ""
    for line in lines:
        line = line.lstrip()
        if not logical and (not line or line[0] in "#!"):
            continue
        trailing = len(line) - len(line.rstrip("\\"))
        if trailing % 2 == 1:
            logical += line[:-1]
            continue
        logical += line
        match = re.match(r"((?:\\.|[^\\=:\s])*)\s*[=:]?\s*(.*)$", logical)
        properties.setdefault(unescape(match.group(1)), []).append(unescape(match.group(2)))
        logical = ""
    return properties


class Parameters(object):
    def __init__(self, path):
        self.path = path
        self.values = read_properties(path)

    def list(self, key):
        return self.values.get(key, [])

    def text(self, key):
        values = self.list(key)
        if len(values) != 1 or not values[0].strip():
            fail("Parameter " + key + " must have one value in " + self.path)
        return values[0].strip()

    def integer(self, key, minimum):
        value = self.text(key)
        try:
            number = int(value)
        except ValueError:
            fail("Parameter " + key + " is not a whole number: " + value)
        if number < minimum:
            fail("Parameter " + key + " must be at least " + str(minimum) + " but is " + value)
        return number

    def day(self, key):
        value = self.text(key)
        try:
            return date(*[int(part) for part in value.split("-")])
        except (TypeError, ValueError):
            fail("Parameter " + key + " is not a date (yyyy-MM-dd): " + value)


def business_days_back(end, count):
    days = []
    day = end
    while len(days) < count:
        day -= timedelta(days=1)
        if day.weekday() < 5:
            days.append(day)
    return list(reversed(days))


def business_days(start, end):
    days = []
    day = start
    while day <= end:
        if day.weekday() < 5:
            days.append(day)
        day += timedelta(days=1)
    return days


def seeded(text):
    return random.Random(zlib.crc32(text.encode("utf-8")))


def factor_returns(base_model, factors, count):
    """One daily return series a factor: a common market part times a loading, plus its own noise."""
    market_rng = seeded(base_model + "|market")
    market = [market_rng.gauss(0.0, 0.01) for _ in range(count)]
    returns = []
    for factor in factors:
        rng = seeded(base_model + "|" + factor)
        loading = rng.uniform(-0.5, 1.0)
        noise = rng.uniform(0.002, 0.008)
        returns.append([loading * m + rng.gauss(0.0, noise) for m in market])
    return returns


class SlidingEwma(object):
    """Exponentially weighted sums of the factor return cross products over the last `window` days."""

    def __init__(self, half_life, window, size, cross):
        self.decay = 0.5 ** (1.0 / half_life)
        self.window = window
        self.oldest = self.decay ** window
        self.pairs = [(i, j) for i in range(size) for j in range(i, size) if cross or i == j]
        self.sums = dict((pair, 0.0) for pair in self.pairs)
        self.weight = (1.0 - self.oldest) / (1.0 - self.decay)
        self.effective = self.weight ** 2 / ((1.0 - self.oldest ** 2) / (1.0 - self.decay ** 2))

    def add(self, returns, t):
        for (i, j) in self.pairs:
            leaving = returns[i][t - self.window] * returns[j][t - self.window] if t >= self.window else 0.0
            self.sums[(i, j)] = self.decay * self.sums[(i, j)] + returns[i][t] * returns[j][t] - self.oldest * leaving

    def covariance(self, i, j):
        return self.sums[(min(i, j), max(i, j))] / self.weight


class StatusReporter(object):
    """Progress lines "ST|current|total|message" to the run's status listener, which answers each."""

    def __init__(self, uri):
        self.sock = None
        match = re.match(r"tcp://[^:]+:(\d+)$", uri or "")
        if match:
            try:
                # The engine is always a child process on the listener's own machine.
                self.sock = socket.create_connection(("127.0.0.1", int(match.group(1))), timeout=30)
                self.reader = self.sock.makefile("r")
            except OSError as e:
                print("No status listener at " + uri + ": " + str(e))
                self.sock = None

    def progress(self, current, total, message):
        """Returns True when the listener asks the run to abort."""
        if self.sock is None:
            return False
        try:
            self.sock.sendall(("ST|%d|%d|%s\n" % (current, total, message.replace("|", "/"))).encode("utf-8"))
            if self.reader.readline().strip() == "ST|abort":
                self.sock.sendall(b"ST|abort signal acknowledged\n")
                return True
        except OSError as e:
            print("Status listener lost: " + str(e))
            self.close()
        return False

    def close(self):
        if self.sock is not None:
            self.sock.close()
            self.sock = None


def number(value):
    return "%.10f" % value


def main(argv):
    args = read_arguments(argv)
    params = Parameters(args["-f"])
    db = Parameters(args["-d"])
    for key in ("dbUrl", "dbDriver", "dbUser"):
        db.text(key)

    model = params.text("customRiskModelName")
    base_model = params.text("baseRiskModelName")
    style = params.text("historyStyle")
    if style.lower() != "daterange":
        fail("History style " + style + " takes its dates from the database, which this engine stand-in does not read;"
             " run it with historyStyle dateRange, startDate and endDate")
    start = params.day("startDate")
    end = params.day("endDate")
    if end < start:
        fail("endDate " + str(end) + " is before startDate " + str(start))
    dates = business_days(start, end)
    if not dates:
        fail("No business day from " + str(start) + " to " + str(end))

    factors = params.list("teltavoStyleFactors") + params.list("customStyleFactors")
    if not factors and params.list("numberOfFactors"):
        factors = ["Statistical Factor %d" % (k + 1) for k in range(params.integer("numberOfFactors", 0))]
    if not factors:
        fail("No factors: neither style factors nor a number of statistical factors are given")
    if len(set(factors)) != len(factors):
        fail("A factor is named twice: " + ", ".join(factors))

    windows = {}
    for group in ("factorVolatilities", "factorCorrelations", "specificRisk"):
        half_life = params.integer(group + "HalfLifeDays", 1)
        least = params.integer(group + "ReturnHistoryMinDays", 1)
        most = params.integer(group + "ReturnHistoryMaxDays", 1)
        if least > most:
            fail(group + "ReturnHistoryMinDays " + str(least) + " is more than " + group + "ReturnHistoryMaxDays " + str(most))
        windows[group] = (half_life, most)

    print("Risk model %s from %s: %d factors, %d dates from %s to %s, database %s"
          % (model, base_model, len(factors), len(dates), dates[0], dates[-1], db.text("dbUrl")))
    history = max(most for (_, most) in windows.values())
    days = business_days_back(dates[0], history) + dates
    returns = factor_returns(base_model, factors, len(days))
    volatility = SlidingEwma(windows["factorVolatilities"][0], windows["factorVolatilities"][1], len(factors), False)
    correlation = SlidingEwma(windows["factorCorrelations"][0], windows["factorCorrelations"][1], len(factors), True)
    specific = SlidingEwma(windows["specificRisk"][0], windows["specificRisk"][1], 0, False)

    abort_file = os.path.join(os.path.dirname(os.path.abspath(args["-f"])), ABORT_FILE)
    status = StatusReporter(args["-s"])
    try:
        factor_file = open(args["-r"], "w", encoding="utf-8", newline="")
        summary_file = open(args["-q"], "w", encoding="utf-8", newline="")
    except OSError as e:
        fail("Cannot write result file " + str(e.filename) + ": " + e.strerror)
    with factor_file, summary_file:
        factor_out = csv.writer(factor_file, lineterminator="\n")
        summary_out = csv.writer(summary_file, lineterminator="\n")
        factor_out.writerow(["date", "stat", "factor", "value"])
        summary_out.writerow(["date", "stat", "value"])
        for t in range(len(days)):
            volatility.add(returns, t)
            correlation.add(returns, t)
            if t < history:
                continue
            day = str(days[t])
            n = len(factors)
            vols = [math.sqrt(TRADING_DAYS_A_YEAR * max(volatility.covariance(i, i), 0.0)) for i in range(n)]
            corr = [[correlation.covariance(i, j) / math.sqrt(correlation.covariance(i, i) * correlation.covariance(j, j))
                     for j in range(n)] for i in range(n)]
            for i, factor in enumerate(factors):
                factor_out.writerow([day, "Return", factor, number(returns[i][t])])
                factor_out.writerow([day, "Volatility", factor, number(vols[i])])
                if n > 1:
                    factor_out.writerow([day, "Mean Correlation", factor, number((sum(corr[i]) - 1.0) / (n - 1))])
            summary_out.writerow([day, "Factor Count", n])
            summary_out.writerow([day, "Mean of Factor Volatilities", number(sum(vols) / n)])
            if n > 1:
                pairs = [corr[i][j] for i in range(n) for j in range(i + 1, n)]
                summary_out.writerow([day, "Mean of Pairwise Correlations", number(sum(pairs) / len(pairs))])
            summary_out.writerow([day, "Effective Observations of Volatilities", number(volatility.effective)])
            summary_out.writerow([day, "Effective Observations of Correlations", number(correlation.effective)])
            summary_out.writerow([day, "Effective Observations of Specific Risk", number(specific.effective)])
            done = t - history + 1
            if status.progress(done, len(dates), "Estimated " + model + " for " + day) or os.path.exists(abort_file):
                status.close()
                sys.stderr.write("Aborted on request after " + day + "\n")
                sys.exit(2)
    status.close()
    print("Wrote %s and %s" % (args["-r"], args["-q"]))


if __name__ == "__main__":
    main(sys.argv[1:])

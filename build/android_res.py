# generate-sources step; argv[1] = android-all jar, argv[2] = build directory. Needs Debian aapt + android-framework-res, python3, javap.
import glob, os, re, subprocess, sys, zipfile
FW, T = '/usr/share/android-framework-res/framework-res.apk', sys.argv[2] + '/'
def run(*cmd):
    p = subprocess.run(cmd, capture_output=True, text=True)
    if p.returncode: sys.exit(' '.join(cmd) + '\n' + '\n'.join(
        l for l in p.stderr.splitlines() if not re.search(r'ResourceType W|#0101', l)))
    return p.stdout
def fix(s, f, mac):  # aapt2-only syntax -> aapt v1
    s = re.sub(r'\s*<macro name="[^"]+">.*?</macro>', '', s, flags=re.S)
    while '@macro/' in s: s = re.sub(r'@macro/([\w.]+)', lambda m: mac[m.group(1)], s)
    s = s.replace('<id name=', '<item type="id" name=')
    s = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>', r'<item name="\1" type="dimen">\2</item>', s)
    s = re.sub(r'<attr format="[^"]*" (name="android:)', r'<attr \1', s)
    return s if '/values' in f else s.replace('"@id/', '"@+id/')
res, pkgs, used = [], [], set()
for aar in sorted(glob.glob(T + 'aar-files/*.aar')):
    lib = T + 'aar/' + os.path.basename(aar)[:-4]
    if not os.path.isdir(lib): zipfile.ZipFile(aar).extractall(lib)
    for jar in glob.glob(lib + '/classes.jar') + glob.glob(lib + '/libs/*.jar'):
        zipfile.ZipFile(jar).extractall(T + 'classes')      # AAR classes onto every class path
    if not os.path.isdir(lib + '/res'): continue
    res += ['-S', lib + '/res']
    pkgs.append(re.search(r'package="([^"]+)"', open(lib + '/AndroidManifest.xml').read()).group(1))
    txt = {f: open(f, encoding='utf-8').read() for f in glob.glob(lib + '/res/*/*.xml')}
    mac = dict(m for s in txt.values() for m in re.findall(r'<macro name="([^"]+)">(.*?)</macro>', s, re.S))
    for f, s in txt.items():
        s2 = fix(s, f, mac)
        if s2 != s: open(f, 'w', encoding='utf-8').write(s2)
        used |= {'attr/' + n for n in re.findall(r'(?:name="|\s|\?)android:(\w+)\b(?!/)', s2)}
        used |= {t + '/' + n for t, n in re.findall(r'[@?]android:(\w+)/(\w+)', s2)}
# framework resources newer than API 29: stub package "android" with their real ids from android-all's android.R
have = set(re.findall(r'spec resource 0x\w+ android:(\w+/\w+):', run('aapt', 'dump', 'resources', FW)))
ids = {}
for t in {u.split('/')[0] for u in used - have}:
    ids.update({t + '/' + n: int(v) for n, v in
                re.findall(r' (\w+) = (-?\d+);', run('javap', '-constants', '-cp', sys.argv[1], 'android.R$' + t))})
new = sorted(u for u in used - have if u in ids)
os.makedirs(T + 'fw-extra/res/values', exist_ok=True)
with open(T + 'fw-extra/res/values/values.xml', 'w') as f:
    f.write('<resources>\n')
    for u in new:
        t, n = u.split('/')
        f.write(f'<public type="{t}" name="{n}" id="0x{ids[u]:08x}"/>\n' + (
            f'<attr name="{n}" format="reference|color|dimension|float|integer|boolean|string|fraction"/>\n'
            if t == 'attr' else f'<item type="{t}" name="{n}">#ff888888</item>\n'))
    f.write('</resources>\n')
open(T + 'fw-extra/AndroidManifest.xml', 'w').write('<manifest package="android"/>\n')
run('aapt', 'package', '-f', '-x', '-M', T + 'fw-extra/AndroidManifest.xml', '-S', T + 'fw-extra/res', '-F', T + 'fw-extra.apk')
# R.java for the app + every library package, and the binary resources apk for Robolectric
os.makedirs(T + 'generated-sources/r', exist_ok=True)
assets = ['-A', 'src/main/assets'] if os.path.isdir('src/main/assets') else []
run('aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', 'src/main/AndroidManifest.xml', '-I', FW,
    '-I', T + 'fw-extra.apk', '-J', T + 'generated-sources/r', '-F', T + 'resources.ap_', '-S', 'src/main/res',
    *res, *assets, '--extra-packages', ':'.join(dict.fromkeys(pkgs)))
app = re.search(r'package="([^"]+)"', open('src/main/AndroidManifest.xml').read()).group(1)
os.makedirs(T + 'test-classes/com/android/tools', exist_ok=True)
open(T + 'test-classes/com/android/tools/test_config.properties', 'w').write(
    f'android_merged_manifest={os.path.abspath("src/main/AndroidManifest.xml")}\n'
    f'android_resource_apk={os.path.abspath(T + "resources.ap_")}\nandroid_custom_package={app}\n')
print(f'android_res: R for {app} + {len(pkgs)} libraries, {len(new)} API 30+ framework ids stubbed')
